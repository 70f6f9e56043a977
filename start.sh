#!/usr/bin/env bash
# Builds the war, sets up Tomcat 9.0.98 with Apache Pluto 2.0.3 under target/tomcat, puts the
# weather portlet on the portal's default page, starts the stand-in forecast server of stubs/
# and runs Tomcat in the foreground. Open http://localhost:8080/pluto/portal (pluto / pluto).
set -e
cd "$(dirname "$0")"
mvn -q -B package -DskipTests
T=target/tomcat
get() { mvn -q -B dependency:copy -Dartifact="$1" -DoutputDirectory="$2"; }
if [ ! -d $T ]; then
  get org.apache.tomcat:tomcat:9.0.98:tar.gz target/dl
  get org.apache.portals.pluto:pluto-portal:2.0.3:war target/dl
  mkdir -p $T/webapps/pluto
  tar xzf target/dl/tomcat-9.0.98.tar.gz -C $T --strip-components=1
  for a in org.apache.portals:portlet-api_2.0_spec:1.0 javax.ccpp:ccpp:1.0 \
      org.apache.portals.pluto:pluto-taglib:2.0.3 org.apache.portals.pluto:pluto-container-api:2.0.3 \
      org.apache.portals.pluto:pluto-container-driver-api:2.0.3; do
    get $a $T/lib
  done
  (cd $T/webapps/pluto && jar xf ../../../dl/pluto-portal-2.0.3.war)
  sed -i 's#"/testsuite" name="TestPortlet1"#"/weather" name="WeatherPortlet"#' \
    $T/webapps/pluto/WEB-INF/pluto-portal-driver-config.xml
  sed -i 's#</tomcat-users>#<user username="pluto" password="pluto" roles="pluto"/></tomcat-users>#' \
    $T/conf/tomcat-users.xml
fi
rm -rf $T/webapps/weather
cp target/weather.war $T/webapps/
java stubs/WeatherServer.java 8090 &
trap "kill $!" EXIT
CATALINA_OPTS="-Dweather.service.url=http://localhost:8090/" $T/bin/catalina.sh run
