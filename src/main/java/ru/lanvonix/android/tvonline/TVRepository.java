/*
 * Builds the channel list that a presenter shows by combining channels built into the app with
 * channels fetched from the server. getAllTVChannels asks the ITV service asynchronously. On a
 * response with a body, the presenter gets a new list with the built-in channels first and the
 * server channels after them. On a failure or an empty body, the presenter first gets error() and
 * then the built-in channels alone. The built-in list is cached in a field that both callbacks
 * share, and App.onCreate must have run first, because getITV returns null before then.
 */
package ru.lanvonix.android.tvonline;

import androidx.annotation.NonNull;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.HttpException;
import retrofit2.Response;

import ru.lanvonix.android.tvonline.interfaces.PresenterInterface;
import ru.lanvonix.android.tvonline.models.ItemsTV;
import ru.lanvonix.android.tvonline.models.TVModel;

public class TVRepository {
    /**
     * Built-in channels, created lazily on the first callback and reused on later calls to the
     * same repository. Each delivery copies them into a new list, so a presenter that changes its
     * list does not change this cache.
     */
    private List<TVModel> list;

    public void getAllTVChannels(final PresenterInterface presenterInterface) {
        App.getITV().getAll().enqueue(new Callback<ItemsTV>() {
            @Override
            public void onResponse(@NonNull Call<ItemsTV> call, @NonNull Response<ItemsTV> response) {
                // A null body, such as on an error status, is taken as a failure.
                if (response.body() != null) {
                    if (list == null) {
                        list = getListTVOnline();
                    }
                    // Order is built-in first: with the 14 built-in entries and, say, 5 from the
                    // server, the presenter gets 19 items, and the server items start at index 14.
                    List<TVModel> items = new ArrayList<>();
                    items.addAll(list);
                    items.addAll(response.body().getList());
                    presenterInterface.setListTV(items);
                } else {
                    // Sends the empty-body case through the same fallback as a network failure;
                    // the HttpException wraps the response but is not read by onFailure.
                    onFailure(call, new HttpException(response));
                }
            }

            @Override
            public void onFailure(@NonNull Call<ItemsTV> call, @NonNull Throwable t) {
                // error() is called before setListTV, so the presenter sees the error and then
                // still receives the built-in channels.
                presenterInterface.error();
                if (list == null) {
                    list = getListTVOnline();
                }
                List<TVModel> items = new ArrayList<>();
                items.addAll(list);
                presenterInterface.setListTV(items);
            }
        });
    }

    /**
     * Returns a new list on every call; each entry is name, logo URL, and a player SDK config URL
     * loaded later in ValvoroActivity.
     */
    public List<TVModel> getListTVOnline() {
        // 14 fixed entries in a fixed order; the presenter's list follows this order.
        List<TVModel> tvList = new ArrayList<>();
        tvList.add(new TVModel("ТВЦ", "http://tvimages.example/imgtv/tvc.png", "https://player.mediavitrina.ru/tvc/tvc/tv_online_russkoye_hd_sdk_ios/5f8043d3e0226/sdk.json"));
        tvList.add(new TVModel("5 канал", "http://tvimages.example/imgtv/n15.png", "https://player.mediavitrina.ru/5tv/5tv/russkoye_tv_hd_sdk_android/5f5f59c4a4979/sdk.json"));
        tvList.add(new TVModel("Че", "http://tvimages.example/imgtv/che.png", "https://player.mediavitrina.ru/che/che_ext/russkoye_tv_hd_sdk_android/5f5f59c4acf3c/sdk.json"));
        tvList.add(new TVModel("Домашний", "http://tvimages.example/imgtv/n9.png", "https://player.mediavitrina.ru/domashniy/domashniy_ext/russkoye_tv_hd_sdk_android/5f5f59c4b464e/sdk.json"));
        tvList.add(new TVModel("Известия", "http://tvimages.example/imgtv/iz.png", "https://player.mediavitrina.ru/iz/iz/russkoye_tv_hd_sdk_android/5f5f59c4bbc0a/sdk.json"));
        tvList.add(new TVModel("Мир", "http://tvimages.example/imgtv/n45.png", "https://player.mediavitrina.ru/mir/mir/russkoye_tv_hd_sdk_android/5f5f59c4c342e/sdk.json"));
        tvList.add(new TVModel("Муз ТВ", "http://tvimages.example/imgtv/n19.png", "https://player.mediavitrina.ru/muztv/muztv/russkoye_tv_hd_sdk_android/5f5f59c4cae94/sdk.json"));
        tvList.add(new TVModel("РЕН ТВ", "http://tvimages.example/imgtv/n10.png", "https://player.mediavitrina.ru/rentv/rentv/russkoye_tv_hd_sdk_android/5f5f59c4d26ad/sdk.json"));
        tvList.add(new TVModel("Спас", "http://tvimages.example/imgtv/l50.png", "https://player.mediavitrina.ru/spas/spas/russkoye_tv_hd_sdk_android/5f5f59c4da086/sdk.json"));
        tvList.add(new TVModel("Культура", "http://tvimages.example/imgtv/n4.png", "https://player.mediavitrina.ru/kulture/kultura/russkoye_tv_hd_sdk_android/5f5f59c4e1491/sdk.json"));
        tvList.add(new TVModel("Россия 1", "http://tvimages.example/imgtv/n2.png", "https://player.mediavitrina.ru/russia1_demo/russia1/russkoye_tv_hd_sdk_android/5f5f59c4e9b85/sdk.json"));
        tvList.add(new TVModel("Россия 24", "http://tvimages.example/imgtv/n17.png", "https://player.mediavitrina.ru/russia24_demo/russia24/russkoye_tv_hd_sdk_android/5f5f59c4f0df7/sdk.json"));
        tvList.add(new TVModel("СТС", "http://tvimages.example/imgtv/n11.png", "https://player.mediavitrina.ru/ctc/ctc_ext/russkoye_tv_hd_sdk_android/5f5f59c504b9c/sdk.json"));
        tvList.add(new TVModel("СТС love", "http://tvimages.example/imgtv/sl.png", "https://player.mediavitrina.ru/ctclove/ctc_love_ext/russkoye_tv_hd_sdk_android/5f5f59c50d2ae/sdk.json"));
        return tvList;
    }
}
