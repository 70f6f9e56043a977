<%@ page contentType="text/html; charset=UTF-8" import="java.util.Map" %>
<%@ taglib uri="http://java.sun.com/portlet" prefix="portlet" %>
<%
  Map cities = (Map) request.getAttribute("city");
  String id = (String) request.getAttribute("id");
%>
<form method="post" action="<portlet:actionURL/>">
  <select name="city">
<% for (Object o : cities.entrySet()) { Map.Entry e = (Map.Entry) o; %>
    <option value="<%= e.getKey() %>"<%= e.getKey().equals(id) ? " selected" : "" %>><%= e.getValue() %></option>
<% } %>
  </select>
  <label><input type="checkbox" name="today" value="on" <%= request.getAttribute("today") %>>Today</label>
  <label><input type="checkbox" name="tomorrow" value="on" <%= request.getAttribute("tomorrow") %>>Tomorrow</label>
  <label><input type="checkbox" name="dayaftertomorrow" value="on" <%= request.getAttribute("dayaftertomorrow") %>>Day after tomorrow</label>
  <label><input type="checkbox" name="description" value="on" <%= request.getAttribute("description") %>>Description</label>
  <input type="submit" value="Save">
</form>
