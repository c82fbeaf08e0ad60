/*
 * Checks that setting the red light to brightness 80 reads back on that light while the green
 * light stays at 0, so each light keeps its own state.
 */
package cn.com.pelnofen.lights;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LightTest {

    @Test
    public void setsTheRedLightAlone() {
        Light red = Light.getLight(Light.LIGHT_ID_RED);
        assertEquals(Light.LIGHT_ID_RED, red.getId());
        red.setBrightness(80);
        assertEquals(80, red.getBrightness());
        assertEquals(0, Light.getLight(Light.LIGHT_ID_GREEN).getBrightness());
    }
}
