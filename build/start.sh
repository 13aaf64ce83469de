#!/usr/bin/env bash
# The start command (README): builds, then runs the app under Robolectric with the API stand-in,
# reading typed commands from this terminal (Maven itself does not pass its input on).
set -euo pipefail
cd "$(dirname "$0")/.."
mvn -B -q test-compile dependency:build-classpath -Dmdep.outputFile=target/start.classpath -Dmdep.includeScope=test >&2 </dev/null
exec java -cp "target/test-classes:target/classes:$(cat target/start.classpath)" ua.com.valvilix.Start
