/*
 * Checks how Resource.error turns failures into its fields. An HTTP error whose body is JSON
 * becomes a serviceError, and other throwables give a message, which after Resource.setContext
 * comes from a string resource. getLabel is expected to put its argument into the label text.
 */
package com.obteria.tvfellow.session

import androidx.test.ext.junit.runners.AndroidJUnit4
import com.obteria.com.vanek_core.model.Resource
import com.obteria.com.vanek_core.model.util.Label
import com.obteria.com.vanek_core.model.util.getLabel
import com.obteria.tvfellow.R
import com.obteria.tvfellow.TestSupport
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.ResponseBody.Companion.toResponseBody
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import retrofit2.HttpException
import retrofit2.Response
import java.io.IOException

@RunWith(AndroidJUnit4::class)
class ResourceErrorTest {
    /**
     * Wraps the body, with the given media type, in a Retrofit error response inside an
     * HttpException, and returns only the serviceError that Resource.error derives from it, which
     * may be null.
     */
    private fun error(code: Int, type: String, body: String) =
        Resource.error<Any>(HttpException(Response.error<Any>(code, body.toByteArray().toResponseBody(type.toMediaType())))).serviceError

    @Test
    fun httpErrorBodyBecomesServiceError() {
        val json = """{"status":401,"code":4011,"title":"Login failed","message":"wrong"}"""
        assertEquals(4011, error(401, "application/json", json)!!.code)
        // A body that is only a JSON string, not an object, must give an error whose status and
        // code both take the HTTP status 502, and whose message is that string.
        val fallback = error(502, "application/json", "\"Bad Gateway\"")!!
        assertEquals(listOf(502, 502, "Bad Gateway"), listOf(fallback.status, fallback.code, fallback.message))
        // The same JSON that gave code 4011 above must give no serviceError once the media type
        // carries a charset parameter.
        assertNull(error(401, "application/json; charset=utf-8", json))
        // A body that is not JSON must still give a serviceError with the HTTP status as its code,
        // while the data passed as second argument is kept alongside status ERROR.
        val withData = Resource.error(HttpException(Response.error<Any>(502, "<html>".toByteArray().toResponseBody("application/json".toMediaType()))), "kept")
        assertEquals(listOf(Resource.Status.ERROR, "kept", 502), listOf(withData.status, withData.data, withData.serviceError?.code))
    }

    @Test
    fun otherFailuresGetTheServerLabelOnceAContextIsSet() {
        // The static context is reset to null by reflection, because static state outlives a test
        // in the same JVM and another test may have set it.
        Resource::class.java.getDeclaredField("context").apply { isAccessible = true }.set(null, null)
        assertEquals("boom", Resource.error<Any>(IOException("boom")).msg)
        val app = TestSupport.app()
        Resource.setContext(app)
        // With a context set, the message comes from the server streaming error string instead of
        // the exception.
        assertEquals(app.getString(R.string.txt_streaming_error_server), Resource.error<Any>(IOException("boom")).msg)
    }

    @Test
    fun labelTakesItsArgument() {
        assertEquals("Connected to Living room", getLabel(Label.txt_streaming_connected_to, "Living room"))
    }
}
