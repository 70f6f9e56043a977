<%@ page contentType="text/html; charset=UTF-8" import="java.util.*,jp.sf.pal.weather.Weather" %>
<%@ taglib uri="http://java.sun.com/portlet" prefix="portlet" %>
<%
  Map cities = (Map) request.getAttribute("city");
  String id = (String) request.getAttribute("id");
  boolean today = (Boolean) request.getAttribute("istodaydisplay");
  boolean tomorrow = (Boolean) request.getAttribute("istomorrowdisplay");
  boolean dayAfterTomorrow = (Boolean) request.getAttribute("isdayaftertomorrowdisplay");
  boolean description = (Boolean) request.getAttribute("description");
  // The today slot holds tomorrow, or the day after, when today is off.
  List days = new ArrayList();
  if (request.getAttribute("todayweather") != null) days.add(request.getAttribute("todayweather"));
  if (today && tomorrow) days.add(request.getAttribute("tomorrowweather"));
  if (dayAfterTomorrow && (today || tomorrow)) days.add(request.getAttribute("dayaftertomorrowweather"));
%>
<form method="post" action="<portlet:actionURL/>">
  <select name="city">
    <option value="default">(stored city)</option>
<% for (Object o : cities.entrySet()) { Map.Entry e = (Map.Entry) o; %>
    <option value="<%= e.getKey() %>"<%= e.getKey().equals(id) ? " selected" : "" %>><%= e.getValue() %></option>
<% } %>
  </select>
  <input type="submit" value="Show">
</form>
<% for (Object o : days) { Weather w = (Weather) o; %>
<p>
  <b><%= w.getLocation() %></b> <%= w.getDate() %>: <%= w.getTelop() %>,
  high <%= w.getMax() %>, low <%= w.getMin() %>
<% if (description) { %>
  <br><%= w.getDescription() %>
<% } %>
</p>
<% } %>
