/*
 * Describes one programme record that Gson reads from JSON, with each property mapped to its JSON
 * key by SerializedName.
 */
package ru.welsavia.channelone.tv1player.epg.model

import com.google.gson.annotations.SerializedName

/**
 * Every property is nullable, so a key missing from the JSON leaves that value null and readers
 * must check it. Identifiers here are Int, unlike the String identifiers in Program.
 */
data class Programme(
    @SerializedName("begin_ts")
    val beginTs: Int?,
    @SerializedName("begin_unrounded_ts")
    val beginUnroundedTs: Int?,
    @SerializedName("categories")
    val categories: List<Category>?,
    @SerializedName("end_ts")
    val endTs: Int?,
    @SerializedName("end_unrounded_ts")
    val endUnroundedTs: Int?,
    @SerializedName("episodes")
    val episodes: List<Episode>?,
    @SerializedName("id")
    val id: Int?,
    @SerializedName("project_id")
    val projectId: Int?,
    @SerializedName("project_id_in_contractor_epg")
    val projectIdInContractorEpg: String?,
    @SerializedName("season_id")
    val seasonId: Int?,
    @SerializedName("season_id_in_contractor_epg")
    val seasonIdInContractorEpg: String?,
    @SerializedName("title")
    val title: String?,
    @SerializedName("advertisement_allowed")
    val isAdvertsAllowed: Boolean?
)
