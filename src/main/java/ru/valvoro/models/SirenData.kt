/*
 * Pairs a config with a playlist; neither may be null.
 */
package ru.valvoro.models

class SirenData(val config: SirenConfig, val playlist: SirenPlaylist)
