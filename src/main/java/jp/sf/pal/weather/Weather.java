package jp.sf.pal.weather;

/**
 * One day's weather forecast for one city, as the forecast service gives it.
 */
public class Weather {
  private final String location;

  private final String date;

  private final String telop;

  private final String max;

  private final String min;

  private final String description;

  /**
   * Creates a forecast from the values of the service's answer.
   */
  public Weather(String location, String date, String telop, String max,
      String min, String description) {
    this.location = location;
    this.date = date;
    this.telop = telop;
    this.max = max;
    this.min = min;
    this.description = description;
  }

  /** @return the place of the forecast. */
  public String getLocation() {
    return location;
  }

  /** @return the date of the forecast, as yyyy-MM-dd. */
  public String getDate() {
    return date;
  }

  /** @return the weather in words. */
  public String getTelop() {
    return telop;
  }

  /** @return the highest temperature. */
  public String getMax() {
    return max;
  }

  /** @return the lowest temperature. */
  public String getMin() {
    return min;
  }

  /** @return the description of the forecast. */
  public String getDescription() {
    return description;
  }
}
