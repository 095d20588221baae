/*
 * Holds a playlist as a list of SirenPlaylistItem entries.
 */
package ru.valvoro.models

class SirenPlaylist(val items: List<SirenPlaylistItem>)
