package com.obteria.com.vanek_core.model.movie

import com.obteria.com.vanek_core.infrastructure.MovieService
import io.reactivex.Single
import io.reactivex.schedulers.Schedulers
import javax.inject.Inject
import javax.inject.Singleton

/**
 * A movie that needs the parental PIN fails with HTTP 403 and a ServiceError (code 4031) while
 * fskPin is missing or wrong.
 */
@Singleton
class MovieRepository @Inject constructor(private val movieService: MovieService) {

    fun getMovie(movieId: Int, fskPin: String?): Single<Movie> =
        movieService.getMovie(movieId, fskPin).subscribeOn(Schedulers.io())

    /** The series with its episodes. */
    fun getSeries(movieId: Int, fskPin: String?): Single<Movie> =
        movieService.getSeries(movieId, fskPin).subscribeOn(Schedulers.io())

    fun getContentLanes(): Single<List<MovieService.ContentLane>> =
        movieService.getContentLanes().subscribeOn(Schedulers.io())
}
