// Stand-in for the download (offline video) class provider the app initializes at start; it
// belongs to no served library. It only records the application it was given.
package unnamed

import android.app.Application

object DownloadClassProvider {
    var application: Application? = null
        private set

    fun init(application: Application) {
        this.application = application
    }
}
