package ru.welsavia.admodule;

/**
 * Пустой объект AdInfo. Возвращается если для запроса отсутствуют доступные рекламные материалы.
 */
public class NoBanner implements Ad.AdInfo {

    @Override
    public int getType() {
        return TYPE_NO_BANNER;
    }
}
