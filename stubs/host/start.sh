#!/usr/bin/env bash
# The start console (README, Start): builds the classes when a source is newer than the last
# build, then boots the app under Robolectric and reads JS-style calls from standard input.
set -euo pipefail
cd "$(dirname "$0")/../.."
cp=target/start-classpath.txt
if [ ! -f "$cp" ] || [ -n "$(find pom.xml src stubs -newer "$cp" -print -quit)" ]; then
  mvn -B -q process-test-classes dependency:build-classpath -Dmdep.includeScope=test -Dmdep.outputFile="$cp" >&2
fi
exec java -Drobolectric.usePreinstrumentedJars=false -Drobolectric.logging=stderr \
  -cp "target/test-classes:target/classes:target/aar/monitor/classes.jar:$(cat "$cp")" \
  "${START_MAIN:-com.fenrobex.point.host.StartConsole}" "$@"
