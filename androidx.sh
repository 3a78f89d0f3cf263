#!/bin/bash
# Run by Maven in generate-sources: fetches the androidx AARs and jars without their transitive
# dependencies, unzips their classes into target/classes, then makes R and the resources apk with
# Debian's aapt.
set -e
mkdir -p "$(dirname "$0")/target" && cd "$(dirname "$0")/target"
[ -f classes/R.done ] && exit 0
mkdir -p deps aars classes gen
D="activity:activity{,-compose} 1.9.3
annotation:annotation-experimental 1.4.1
annotation:annotation-jvm 1.8.1 jar
arch.core:core-common 2.2.0 jar
arch.core:core-runtime 2.2.0
autofill:autofill 1.0.0
collection:collection-jvm 1.4.4 jar
compose.animation:animation{,-core}-android compose.foundation:foundation{,-layout}-android 1.7.6
compose.material:material-{icons-core,ripple}-android compose.runtime:runtime{,-saveable}-android 1.7.6
compose.ui:ui{,-geometry,-graphics,-text,-unit,-util,-test,-test-junit4}-android 1.7.6
compose.material3:material3-android 1.3.1
concurrent:concurrent-futures 1.2.0 jar
core:core{,-ktx} 1.13.1
customview:customview-poolingcontainer 1.0.0
emoji2:emoji2 1.3.0
graphics:graphics-path 1.0.1
interpolator:interpolator 1.0.0
lifecycle:lifecycle-common-jvm 2.8.7 jar
lifecycle:lifecycle-{livedata-core,process,runtime{,-compose}-android,viewmodel{,-compose}-android,viewmodel-savedstate} 2.8.7
navigation:navigation-{common,compose,runtime} 2.8.5
profileinstaller:profileinstaller 1.3.1
savedstate:savedstate{,-ktx} 1.2.1
startup:startup-runtime 1.1.1
test:{core,runner} 1.7.0
test:monitor 1.8.0
test:annotation 1.0.1
test.ext:junit 1.3.0
test.espresso:espresso-{core,idling-resource} 3.7.0
test.services:storage 1.6.0
tracing:tracing 1.1.0
versionedparcelable:versionedparcelable 1.1.1
org.hamcrest:hamcrest-library 1.3 jar
org.jetbrains.kotlinx:kotlinx-serialization-core-jvm 1.6.3 jar"
E='<exclusions><exclusion><groupId>*</groupId><artifactId>*</artifactId></exclusion></exclusions>'
{
  echo "<project><modelVersion>4.0.0</modelVersion><groupId>x</groupId><artifactId>x</artifactId><version>1</version><dependencies>"
  echo "$D" | while read -r line; do
    eval set -- $line; type=aar
    [ "${@: -1}" = jar ] && { type=jar; set -- "${@:1:$#-1}"; }
    for ga in "${@:1:$#-1}"; do
      [[ $ga == org.* ]] || ga=androidx.$ga
      echo "<dependency><groupId>${ga%%:*}</groupId><artifactId>${ga#*:}</artifactId><version>${@: -1}</version><type>$type</type>$E</dependency>"
    done
  done
  echo "</dependencies></project>"
} > deps/pom.xml
mvn -B -q -f deps/pom.xml org.apache.maven.plugins:maven-dependency-plugin:3.8.1:copy-dependencies -DoutputDirectory=lib
res=() pkgs=()
for f in deps/lib/*; do
  case $f in
    *.jar) unzip -qo "$f" -d classes ;;
    *.aar)
      a=aars/$(basename "$f" .aar); unzip -qo "$f" -d "$a"
      for j in "$a"/classes.jar "$a"/libs/*.jar; do [ -f "$j" ] && unzip -qo "$j" -d classes; done
      if [ -d "$a/res" ]; then
        find "$a/res" -name '*.xml' -exec sed -i -e 's/<id name=/<item type="id" name=/' -e '/android:lStar/d' {} +
        res+=(-S "$a/res")
      fi
      [ -s "$a/R.txt" ] && pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$a/AndroidManifest.xml")") ;;
  esac
done
M=$PWD/../src/main/AndroidManifest.xml
aapt package -f -m --auto-add-overlay -M "$M" -S ../src/main/res "${res[@]}" \
  --extra-packages "$(IFS=:; echo "${pkgs[*]}")" -I /usr/share/android-framework-res/framework-res.apk \
  -J gen -F resources.apk
javac -nowarn -d classes $(find gen -name R.java)
mkdir -p classes/com/android/tools
printf 'android_merged_manifest=%s\nandroid_resource_apk=%s\n' "$M" "$PWD/resources.apk" > classes/com/android/tools/test_config.properties
touch classes/R.done
