/*
 * The three kinds of video-on-demand item: movie, series and episode.
 */
package com.obteria.com.vanek_core.model.movie

enum class VodEventType { Movie, Series, Episode }
