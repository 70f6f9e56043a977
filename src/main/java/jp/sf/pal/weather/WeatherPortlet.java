package jp.sf.pal.weather;

import java.io.IOException;
import java.util.Map;

import javax.portlet.ActionRequest;
import javax.portlet.ActionResponse;
import javax.portlet.GenericPortlet;
import javax.portlet.PortletConfig;
import javax.portlet.PortletContext;
import javax.portlet.PortletException;
import javax.portlet.PortletMode;
import javax.portlet.PortletPreferences;
import javax.portlet.PortletRequestDispatcher;
import javax.portlet.RenderRequest;
import javax.portlet.RenderResponse;

/**
 * This class shows weather forecast.
 * 
 * View mode shows the weather forecast of the specified days.
 * Edit mode allows a user to specify the location and the days to show the 
 * weather forecast in view mode.
 * 
 */
public class WeatherPortlet extends GenericPortlet {
  /**
   * attribute name for location ID.
   */
  public static final String CITYID_ATTR_NAME = "id";

  /**
   * attribute name for WeatherInfo object.
   */
  public static final String WEATHER_ATTR_NAME = "weather";

  /**
   * attribute name for City list.
   */
  public static final String CITYMAP_ATTR_NAME = "city";

  /**
   * attribute name for weather forecast information of today.
   */
  public static final String TODAY_WEATHER_ATTR_NAME = "todayweather";

  /**
   * attribute name for weather forecast information of tomorrow.
   */
  public static final String TOMORROW_WEATHER_ATTR_NAME = "tomorrowweather";

  /**
   * attribute name for weather forecast information of day after tomorrow.
   */
  public static final String DAYAFTERTOMORROW_WEATHER_ATTR_NAME = "dayaftertomorrowweather";

  /**
   * attribute name for description display mode
   */
  public static final String DESCRIPTIONDISPMODE_ATTR_NAME = "description";

  /**
   * attribute name for today display mode
   */
  public static final String IS_TODAY_WEATHER_DISPLAYED_ATTR_NAME = "istodaydisplay";

  /**
   * attribute name for tomorrow display mode
   */
  public static final String IS_TOMORROW_WEATHER_DISPLAYED_ATTR_NAME = "istomorrowdisplay";

  /**
   * attribute name for day after tomorrow display mode
   */
  public static final String IS_DAYAFTERTOMORROW_WEATHER_DISPLAYED_ATTR_NAME = "isdayaftertomorrowdisplay";

  /**
   * parameter name for location ID.
   */
  public static final String CITY_PARAM_NAME = "city";

  /**
   * parameter name for today display mode.
   */
  public static final String TODAY_PARAM_NAME = "today";

  /**
   * parameter name for tomorrow display mode.
   */
  public static final String TOMORROW_PARAM_NAME = "tomorrow";

  /**
   * parameter name for day after tomorrow display mode.
   */
  public static final String DAYAFTERTOMORROW_PARAM_NAME = "dayaftertomorrow";

  /**
   * parameter name for description display mode.
   */
  public static final String DESCRIPTIONDISPMODE_PARAM_NAME = "description";

  /**
   * parameter value for location ID.
   */
  public static final String CITY_PARAM_DEFAULT_VALUE = "default";

  /**
   * parameter value if the day is 'on'.
   */
  public static final String DAY_PARAM_ON_VALUE = "on";

  /**
   * parameter value if description display mode is 'on'.
   */
  public static final String DESCRIPTIONDISPMODE_ON_VALUE = "on";

  /**
   * jsp path for view mode.
   */
  public static final String VIEW_MODE_ONE_DAY_JSP_PATH = "/WEB-INF/view/weather.jsp";

  public static final String VIEW_MODE_TWO_DAYS_JSP_PATH = "/WEB-INF/view/twodaysview.jsp";

  /**
   * jsp path for edit mode.
   */
  public static final String EDIT_MODE_JSP_PATH = "/WEB-INF/view/edit.jsp";

  @Override
  public void init(PortletConfig config) throws PortletException {
    super.init(config);
  }

  /**
   * This method shows weather forecast according to the 
   * specified 'view' mode parameters.
   * 
   * @param request A render request.
   * @param response A render response
   * @throws PortletException
   * @throws IOException
   */
  protected void doView(RenderRequest request, RenderResponse response)
      throws PortletException, IOException {
    // The content type is set before the JSP is included, because the included page writes the
    // output.
    response.setContentType("text/html");
    PortletContext context = getPortletContext();

    // A city render parameter from processActionForView takes precedence over the stored
    // preference, and is never written back to preferences.
    String id = request.getParameter(CITY_PARAM_NAME);
    PortletPreferences prefs = request.getPreferences();

    // parameter id == null means refresh using action request was not 
    // evoked (normal redrawing).
    // So we should get id from preferences.
    if (id == null) {
      id = prefs.getValue(CITY_PARAM_NAME, null);
    }

    WeatherWebService webService = new WeatherWebService(id);
    Map cityMap = webService.getCityMap();

    WeatherWebService todayWebService;
    Weather today_weather = null;
    // Each day and description preference must already hold a value, because the null default
    // makes an unset one throw here; processActionForEdit never stores null for them.
    boolean dispToday = prefs.getValue(TODAY_PARAM_NAME, null)
        .equals(DAY_PARAM_ON_VALUE);
    // The flag is set whether or not the day is shown, so the JSP can always read it.
    request.setAttribute(IS_TODAY_WEATHER_DISPLAYED_ATTR_NAME, new Boolean(
        dispToday));
    if (dispToday) {
      // Each shown day uses its own service instance, and the day must be set before getWeather is
      // called.
      todayWebService = new WeatherWebService(id);
      todayWebService.setDay("today");
      today_weather = todayWebService.getWeather();
      request.setAttribute(TODAY_WEATHER_ATTR_NAME, today_weather);
    }

    WeatherWebService tomorrowWebService;
    Weather tomorrow_weather = null;
    boolean dispTomorrow = prefs.getValue(TOMORROW_PARAM_NAME, null).equals(
        DAY_PARAM_ON_VALUE);
    request.setAttribute(IS_TOMORROW_WEATHER_DISPLAYED_ATTR_NAME, new Boolean(
        dispTomorrow));
    if (dispTomorrow) {
      tomorrowWebService = new WeatherWebService(id);
      tomorrowWebService.setDay("tomorrow");
      tomorrow_weather = tomorrowWebService.getWeather();
      request.setAttribute(TOMORROW_WEATHER_ATTR_NAME, tomorrow_weather);
    }

    WeatherWebService dayAfterTomorrowWebService;
    Weather dayaftertomorrow_weather = null;
    boolean dispDayAfterTomorrow = prefs.getValue(DAYAFTERTOMORROW_PARAM_NAME,
        null).equals(DAY_PARAM_ON_VALUE);
    request.setAttribute(IS_DAYAFTERTOMORROW_WEATHER_DISPLAYED_ATTR_NAME,
        new Boolean(dispDayAfterTomorrow));
    if (dispDayAfterTomorrow) {
      dayAfterTomorrowWebService = new WeatherWebService(id);
      dayAfterTomorrowWebService.setDay("dayaftertomorrow");
      dayaftertomorrow_weather = dayAfterTomorrowWebService.getWeather();
      request.setAttribute(DAYAFTERTOMORROW_WEATHER_ATTR_NAME,
          dayaftertomorrow_weather);
    }
    // if it will not show today, set tomorrow (or else the day after
    // tomorrow) in position where today should have been displayed.
    if (!dispToday) {
      if (dispTomorrow) {
        request.setAttribute(TODAY_WEATHER_ATTR_NAME, tomorrow_weather);
      } else {
        request
            .setAttribute(TODAY_WEATHER_ATTR_NAME, dayaftertomorrow_weather);
      }
    }
    // The city map and the current id are set together so the JSP can mark the selected city.
    request.setAttribute(CITYMAP_ATTR_NAME, cityMap);
    request.setAttribute(CITYID_ATTR_NAME, id);

    boolean isDispOverview = prefs.getValue(DESCRIPTIONDISPMODE_PARAM_NAME,
        null).equals(DESCRIPTIONDISPMODE_ON_VALUE);
    request.setAttribute(DESCRIPTIONDISPMODE_ATTR_NAME, new Boolean(
        isDispOverview));

    // View mode always renders the one-day page, which gets all three days through the attributes
    // set above.
    PortletRequestDispatcher rd = context.getRequestDispatcher(VIEW_MODE_ONE_DAY_JSP_PATH);
    rd.include(request, response);
  }

  /**
   * This method processes request parameters in 'view' mode
   * or 'edit' mode.
   * If current portlet mode is edit mode, this method call processActionForEdit.
   * If current portlet mode is view mode, this method call processActionForView.
   * 
   * @param request
   * @param response
   * @throws PortletException
   * @throws IOException
   */
  public void processAction(ActionRequest request, ActionResponse response)
      throws PortletException, IOException {
    // Portlet modes other than edit and view are accepted but change nothing.
    if (request.getPortletMode().equals(PortletMode.EDIT)) {
      processActionForEdit(request, response);
    } else if (request.getPortletMode().equals(PortletMode.VIEW)) {
      processActionForView(request, response);
    }
  }

  /**
   * This method processes request parameters in view mode.
   * It retrieves location ID from request parameters. If this request parameter
   * is not contained or is the default value, the value is taken from preferences.
   * And this method also sets this value into the render parameters.
   * 
   * @param request
   * @param response
   * @throws PortletException
   * @throws IOException
   */
  private void processActionForView(ActionRequest request,
      ActionResponse response) throws PortletException, IOException {
    // get parameters.
    String id = request.getParameter(CITY_PARAM_NAME);
    PortletPreferences prefs = request.getPreferences();

    // if request parameter id is not contained, 
    // the value is set preference values.
    if (id == null || id.equals(CITY_PARAM_DEFAULT_VALUE)) {
      id = prefs.getValue(CITY_PARAM_NAME, null);
    }

    // Passes the city to doView as a render parameter, so a view-mode city choice lasts only as
    // long as that parameter.
    response.setRenderParameter(CITY_PARAM_NAME, id);
  }

  /**
   * This method processes request parameters in edit mode.
   * It retrieves location ID, selected days of weather, and whether to disp overview
   * or not from request parameters. If these request parameters are not contained,
   * the values are set to preferences or default value. And this method notes these values
   * into preference.
   * 
   * @param request
   * @param response
   * @throws PortletException
   * @throws IOException
   */
  private void processActionForEdit(ActionRequest request,
      ActionResponse response) throws PortletException, IOException {
    // get parameters.
    String id = request.getParameter(CITY_PARAM_NAME);
    String today = request.getParameter(TODAY_PARAM_NAME);
    String tomorrow = request.getParameter(TOMORROW_PARAM_NAME);
    String dayaftertomorrow = request
        .getParameter(DAYAFTERTOMORROW_PARAM_NAME);
    String descriptionDisplayMode = request
        .getParameter(DESCRIPTIONDISPMODE_PARAM_NAME);

    PortletPreferences prefs = request.getPreferences();

    // if request parameter id is not contained, 
    // the value is set preference values.
    if (id == null || id.equals(CITY_PARAM_DEFAULT_VALUE)) {
      id = prefs.getValue(CITY_PARAM_NAME, null);
    }

    // if all paramaters of selected-days are not contained,
    // nothing is stored.
    if (today == null && tomorrow == null && dayaftertomorrow == null) {
      // An edit submission without any of the three day parameters stores nothing, so a new city
      // or description choice sent with it is dropped too.
      return;
    }

    // Absent parameters are stored as empty strings, which compare unequal to "on" in doView and
    // doEdit, so a stored preference never reaches their equals calls as null.
    if (today == null) today = "";
    if (tomorrow == null) tomorrow = "";
    if (dayaftertomorrow == null) dayaftertomorrow = "";
    if (descriptionDisplayMode == null) descriptionDisplayMode = "";

    // store preferences.
    prefs.setValue(CITY_PARAM_NAME, id);
    prefs.setValue(TODAY_PARAM_NAME, today);
    prefs.setValue(TOMORROW_PARAM_NAME, tomorrow);
    prefs.setValue(DAYAFTERTOMORROW_PARAM_NAME, dayaftertomorrow);
    prefs.setValue(DESCRIPTIONDISPMODE_PARAM_NAME, descriptionDisplayMode);
    // Changes made with setValue are kept only once store is called.
    prefs.store();
  }

  /**
   * This method shows a screeen to specify location and day in edit mode.
   * 
   * @param request A render request.
   * @param response A render response
   * @throws PortletException
   * @throws IOException
   */
  public void doEdit(RenderRequest request, RenderResponse response)
      throws PortletException, IOException {
    response.setContentType("text/html");
    PortletContext context = getPortletContext();

    PortletPreferences prefs = request.getPreferences();
    String id = prefs.getValue(CITY_PARAM_NAME, null);
    String today = prefs.getValue(TODAY_PARAM_NAME, null);
    String tomorrow = prefs.getValue(TOMORROW_PARAM_NAME, null);
    String dayaftertomorrow = prefs.getValue(DAYAFTERTOMORROW_PARAM_NAME,
        null);
    String descriptionDisplayMode = prefs.getValue(
        DESCRIPTIONDISPMODE_PARAM_NAME, null);

    // Built without a city id because edit mode needs only the city list.
    WeatherWebService webService = new WeatherWebService();
    Map cityMap = webService.getCityMap();
    request.setAttribute(CITYMAP_ATTR_NAME, cityMap);
    request.setAttribute(CITYID_ATTR_NAME, id);

    // The stored "on" values become "checked" for the edit form; any other value, including the
    // empty string stored for an absent parameter, leaves the option unchecked.
    request.setAttribute(TODAY_PARAM_NAME, today.equals(DAY_PARAM_ON_VALUE) ? "checked"
        : "");
    request
        .setAttribute(TOMORROW_PARAM_NAME, tomorrow.equals(DAY_PARAM_ON_VALUE) ? "checked"
            : "");
    request.setAttribute(DAYAFTERTOMORROW_PARAM_NAME,
        dayaftertomorrow.equals(DAY_PARAM_ON_VALUE) ? "checked" : "");

    request.setAttribute(DESCRIPTIONDISPMODE_PARAM_NAME, descriptionDisplayMode
        .equals(DESCRIPTIONDISPMODE_ON_VALUE) ? "checked" : "");

    PortletRequestDispatcher rd = context
        .getRequestDispatcher(EDIT_MODE_JSP_PATH);
    rd.include(request, response);
  }
}
