package jp.sf.pal.weather;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLEncoder;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

/**
 * This class is the client of the HTTP forecast service, whose base URL is
 * the system property weather.service.url.
 */
public class WeatherWebService {
  /**
   * system property name for the base URL of the forecast service.
   */
  public static final String URL_PROPERTY_NAME = "weather.service.url";

  private String id;

  private String day;

  /**
   * Creates a client that only lists the cities.
   */
  public WeatherWebService() {
  }

  /**
   * Creates a client for the city of the given id.
   * 
   * @param id A city id.
   */
  public WeatherWebService(String id) {
    this.id = id;
  }

  /**
   * @param day today, tomorrow or dayaftertomorrow.
   */
  public void setDay(String day) {
    this.day = day;
  }

  /**
   * @return city id to city name, in the service's order.
   * @throws IOException
   */
  public Map getCityMap() throws IOException {
    NodeList cities = get("cities").getElementsByTagName("city");
    Map cityMap = new LinkedHashMap();
    for (int i = 0; i < cities.getLength(); i++) {
      Element city = (Element) cities.item(i);
      cityMap.put(city.getAttribute("id"), city.getTextContent());
    }
    return cityMap;
  }

  /**
   * @return the forecast of the city and the day.
   * @throws IOException
   */
  public Weather getWeather() throws IOException {
    Document doc = get("forecast?city=" + URLEncoder.encode(id, "UTF-8")
        + "&day=" + URLEncoder.encode(day, "UTF-8"));
    return new Weather(text(doc, "location"), text(doc, "date"), text(doc,
        "telop"), text(doc, "max"), text(doc, "min"), text(doc,
        "description"));
  }

  private static String text(Document doc, String name) {
    return doc.getElementsByTagName(name).item(0).getTextContent();
  }

  private static Document get(String path) throws IOException {
    String base = System.getProperty(URL_PROPERTY_NAME,
        "http://localhost:8090/");
    InputStream in = new URL(base + path).openStream();
    try {
      return DocumentBuilderFactory.newInstance().newDocumentBuilder()
          .parse(in);
    } catch (ParserConfigurationException | SAXException e) {
      throw new IOException(e);
    } finally {
      in.close();
    }
  }
}
