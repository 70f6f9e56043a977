/*
 * Tests WeatherPortlet through Spring's portlet mocks against a local forecast server that
 * startServer launches once for the whole class from stubs/WeatherServer.java. Each test calls
 * init first, then render or action, which attach the same preferences object to every request, so
 * values stored by one call are seen by the next within a test. Expected names, telops and
 * temperatures come from the data file the server reads.
 */
package jp.sf.pal.weather;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.io.IOException;
import java.net.Socket;
import java.time.LocalDate;
import java.util.ListResourceBundle;
import java.util.Locale;
import java.util.Map;

import javax.portlet.PortletMode;
import javax.portlet.PortletPreferences;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.springframework.mock.web.portlet.MockActionRequest;
import org.springframework.mock.web.portlet.MockActionResponse;
import org.springframework.mock.web.portlet.MockPortletConfig;
import org.springframework.mock.web.portlet.MockPortletPreferences;
import org.springframework.mock.web.portlet.MockRenderRequest;
import org.springframework.mock.web.portlet.MockRenderResponse;

/**
 * Drives WeatherPortlet as a portal does, against the stand-in forecast
 * server of stubs/.
 */
public class WeatherPortletTest {
  private static Process server;

  /**
   * JUnit 4 makes a new test instance for each test method, so every test gets a fresh portlet and
   * fresh preferences.
   */
  private final WeatherPortlet portlet = new WeatherPortlet();

  private final MockPortletPreferences prefs = new MockPortletPreferences();

  /** Starts the stand-in server and waits until it answers. */
  @BeforeClass
  public static void startServer() throws Exception {
    // Set before any client call, because WeatherWebService reads this property on each request;
    // without it calls go to localhost:8090 instead of the server's port 18090.
    System.setProperty(WeatherWebService.URL_PROPERTY_NAME,
        "http://localhost:18090/");
    // Runs the server's source file with this JVM's java launcher and only the port argument, so
    // the server reads its default data file.
    server = new ProcessBuilder(System.getProperty("java.home") + "/bin/java",
        "stubs/WeatherServer.java", "18090").inheritIO().start();
    // Polls up to 100 times with 200 ms pauses, about 20 seconds in all; a refused connection
    // throws IOException and the loop tries again.
    for (int i = 0; i < 100; i++) {
      try {
        new Socket("localhost", 18090).close();
        return;
      } catch (IOException e) {
        Thread.sleep(200);
      }
    }
    throw new IllegalStateException("the stand-in server did not start");
  }

  /** Stops the stand-in server. */
  @AfterClass
  public static void stopServer() {
    server.destroy();
  }

  /**
   * Takes the stored preference values; the tests pass "on" for a chosen option and an empty
   * string for one left off.
   */
  private void init(String city, String today, String tomorrow,
      String dayAfterTomorrow, String description) throws Exception {
    MockPortletConfig config = new MockPortletConfig();
    config.setResourceBundle(Locale.ENGLISH, new ListResourceBundle() {
      protected Object[][] getContents() {
        return new Object[][] { { "javax.portlet.title", "Weather" } };
      }
    });
    portlet.init(config);
    prefs.setValue("city", city);
    prefs.setValue("today", today);
    prefs.setValue("tomorrow", tomorrow);
    prefs.setValue("dayaftertomorrow", dayAfterTomorrow);
    prefs.setValue("description", description);
  }

  /**
   * Returns the request because the portlet's results are read from its attributes; the response
   * is passed in so a test can check the included JSP.
   */
  private MockRenderRequest render(PortletMode mode, MockRenderResponse response)
      throws Exception {
    MockRenderRequest request = new MockRenderRequest(mode);
    request.setPreferences(prefs);
    portlet.render(request, response);
    return request;
  }

  /**
   * params are name, value pairs in turn, so ("city", "naha") adds city=naha; an odd count throws
   * ArrayIndexOutOfBoundsException at params[i + 1].
   */
  private MockActionResponse action(PortletMode mode, String... params)
      throws Exception {
    MockActionRequest request = new MockActionRequest(mode);
    request.setPreferences(prefs);
    for (int i = 0; i < params.length; i += 2) {
      request.addParameter(params[i], params[i + 1]);
    }
    MockActionResponse response = new MockActionResponse();
    portlet.processAction(request, response);
    return response;
  }

  @Test
  public void viewShowsChosenDaysOfStoredCity() throws Exception {
    // With the day after tomorrow off, the test expects no weather for it and a false display
    // flag, while description "on" is expected as Boolean.TRUE.
    init("osaka", "on", "on", "", "on");
    MockRenderResponse response = new MockRenderResponse();
    MockRenderRequest request = render(PortletMode.VIEW, response);
    Weather today = (Weather) request.getAttribute("todayweather");
    Weather tomorrow = (Weather) request.getAttribute("tomorrowweather");
    assertEquals("Osaka", today.getLocation());
    assertEquals(LocalDate.now().toString(), today.getDate());
    assertEquals("Cloudy", today.getTelop());
    assertEquals("11", tomorrow.getMax());
    assertEquals("Rain in the afternoon.", tomorrow.getDescription());
    assertNull(request.getAttribute("dayaftertomorrowweather"));
    assertEquals(Boolean.TRUE, request.getAttribute("istodaydisplay"));
    assertEquals(Boolean.TRUE, request.getAttribute("istomorrowdisplay"));
    assertEquals(Boolean.FALSE,
        request.getAttribute("isdayaftertomorrowdisplay"));
    assertEquals("Osaka", ((Map) request.getAttribute("city")).get("osaka"));
    assertEquals("osaka", request.getAttribute("id"));
    assertEquals(Boolean.TRUE, request.getAttribute("description"));
    assertEquals("/WEB-INF/view/weather.jsp", response.getIncludedUrl());
  }

  @Test
  public void viewPutsTomorrowInTodaySlotWhenTodayIsOff() throws Exception {
    // With today off and tomorrow on, the first slot is expected to hold tomorrow's forecast,
    // dated today plus one day.
    init("tokyo", "", "on", "on", "");
    MockRenderRequest request = render(PortletMode.VIEW,
        new MockRenderResponse());
    Weather slot = (Weather) request.getAttribute("todayweather");
    assertEquals(LocalDate.now().plusDays(1).toString(), slot.getDate());
    assertEquals("Cloudy", slot.getTelop());
    assertEquals(Boolean.FALSE, request.getAttribute("description"));
  }

  @Test
  public void viewActionPassesCityOrStoredCity() throws Exception {
    init("tokyo", "on", "", "", "");
    // A city parameter is passed on as a render parameter; "default" or no parameter falls back to
    // the stored city, and the stored value is left as it was.
    assertEquals("naha", action(PortletMode.VIEW, "city", "naha")
        .getRenderParameter("city"));
    assertEquals("tokyo", action(PortletMode.VIEW, "city", "default")
        .getRenderParameter("city"));
    assertEquals("tokyo", action(PortletMode.VIEW).getRenderParameter("city"));
    assertEquals("tokyo", prefs.getValue("city", null));
  }

  @Test
  public void editShowsStoredChoices() throws Exception {
    // Stored "on" is expected as "checked" and "" as an empty string.
    init("sapporo", "on", "", "on", "");
    MockRenderResponse response = new MockRenderResponse();
    MockRenderRequest request = render(PortletMode.EDIT, response);
    assertEquals("checked", request.getAttribute("today"));
    assertEquals("", request.getAttribute("tomorrow"));
    assertEquals("checked", request.getAttribute("dayaftertomorrow"));
    assertEquals("", request.getAttribute("description"));
    assertEquals("sapporo", request.getAttribute("id"));
    // 4 is the number of cities the server lists.
    assertEquals(4, ((Map) request.getAttribute("city")).size());
    assertEquals("/WEB-INF/view/edit.jsp", response.getIncludedUrl());
  }

  @Test
  public void editActionStoresChoicesUnlessNoDay() throws Exception {
    init("tokyo", "on", "", "", "");
    // Days missing from the parameters are expected to be stored as empty strings.
    action(PortletMode.EDIT, "city", "naha", "tomorrow", "on", "description",
        "on");
    assertEquals("naha", prefs.getValue("city", null));
    assertEquals("", prefs.getValue("today", null));
    assertEquals("on", prefs.getValue("tomorrow", null));
    assertEquals("", prefs.getValue("dayaftertomorrow", null));
    assertEquals("on", prefs.getValue("description", null));

    // With no day chosen, the test expects nothing to be stored, so city stays naha and
    // description stays on.
    action(PortletMode.EDIT, "city", "osaka", "description", "");
    assertEquals("naha", prefs.getValue("city", null));
    assertEquals("on", prefs.getValue("description", null));
  }

  @Test
  public void clientListsCitiesInOrderAndFailsOnUnknownCity()
      throws Exception {
    // Keys keep the server's order because both the server and getCityMap use a LinkedHashMap.
    assertEquals("[tokyo, osaka, sapporo, naha]", new WeatherWebService()
        .getCityMap().keySet().toString());
    WeatherWebService unknown = new WeatherWebService("atlantis");
    unknown.setDay("today");
    try {
      // The server answers 404 for an unknown city, so URL.openStream throws an IOException, which
      // getWeather passes on.
      unknown.getWeather();
      throw new AssertionError("an unknown city gave a forecast");
    } catch (IOException expected) {
    }
  }
}
