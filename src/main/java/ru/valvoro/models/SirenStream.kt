/*
 * Holds a stream's protocol and URL, both required and read-only.
 */
package ru.valvoro.models

class SirenStream(val protocol: String, val url: String)
