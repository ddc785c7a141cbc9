#!/usr/bin/env bash
# Starts the app: SplashActivity under Robolectric (no emulator), follows each activity it opens, prints each
# screen's view tree, writes target/screens/N-Name.png, then keeps the main looper running for $1 seconds (default 0).
set -euo pipefail
cd "$(dirname "$0")"
mvn -q -B test-compile dependency:build-classpath -Dmdep.outputFile=target/test.classpath -Dmdep.includeScope=test
exec java -Drobolectric.usePreinstrumentedJars=false --add-opens java.base/java.io=ALL-UNNAMED \
  -cp "target/test-classes:target/classes:$(cat target/test.classpath)" com.rennorel.android.LaunchApp "${1:-0}"
