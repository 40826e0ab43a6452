/*
 * Checks how the HTTP client builds request URLs: getAbsoluteUrl joins the api_base_url string
 * resource with a path and an encoded query, while addParams extends a URL exactly as given.
 * getInstance hands back one shared client, so a later call with a null context returns the
 * instance built from the first context.
 */
package com.vallazo.android.lac.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.content.Context;

import com.vallazo.android.lac.R;

import java.util.LinkedHashMap;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CustomHttpClientTest {

    @Test
    public void buildsUrlsFromTheBaseUrlSettingWithEncodedParamsInOrder() {
        Context context = RuntimeEnvironment.getApplication();
        String base = context.getString(R.string.api_base_url);
        CustomHttpClient client = CustomHttpClient.getInstance(context);
        assertSame(client, CustomHttpClient.getInstance(null));

        Map<String, String> params = new LinkedHashMap<>();
        params.put("ktyid", "YWJj\n");
        params.put("q", "a b+c/d=");
        params.put("acc", null);
        params.put("v", "1.2.0");
        // Worked example: the newline becomes %0A, a space becomes + while a literal + becomes
        // %2B, / and = are escaped, a null value becomes an empty value, and keys keep the
        // LinkedHashMap insertion order.
        assertEquals(base + "/android/categories.php?ktyid=YWJj%0A&q=a+b%2Bc%2Fd%3D&acc=&v=1.2.0",
                client.getAbsoluteUrl("/android/categories.php", params));
        // A null map adds no question mark.
        assertEquals(base + "/android/content_live.php", client.getAbsoluteUrl("/android/content_live.php", null));
    }

    @Test
    public void addParamsKeepsAnAbsoluteUrlAndAppendsToAnExistingQuery() {
        CustomHttpClient client = CustomHttpClient.getInstance(null);
        Map<String, String> params = new LinkedHashMap<>();
        params.put("device", "ANDRO");
        assertEquals("http://capture.example/p.php", client.addParams("http://capture.example/p.php", null));
        assertEquals("http://capture.example/p.php?device=ANDRO", client.addParams("http://capture.example/p.php", params));
        // When the URL already has a query, the new pair is joined with & rather than a second ?.
        assertEquals("http://capture.example/p.php?id=1&device=ANDRO", client.addParams("http://capture.example/p.php?id=1", params));
    }
}
