#!/usr/bin/env bash
# Stand-in for the company's web service: compiles the stand-in server (stubs/server/src) and starts
# it on the loopback port given (default 8080), with its database in target/stubserver.
# The app reaches it through its web-service URL setting: http://127.0.0.1:<port>/sync.asmx/
# Company 1, sync user sync/sync; salesman demo/demo.
set -euo pipefail
port="${1:-8080}"
root="$(cd "$(dirname "$0")/../.." && pwd)"
cd "$root"
jar="$HOME/.m2/repository/org/xerial/sqlite-jdbc/3.51.1.0/sqlite-jdbc-3.51.1.0.jar"
if [ -f "$jar" ]; then
  cp="$jar"
else
  mvn -q dependency:build-classpath -Dmdep.includeArtifactIds=sqlite-jdbc -Dmdep.outputFile=target/stubserver-cp.txt
  cp="$(cat target/stubserver-cp.txt)"
fi
mkdir -p target/stubserver-classes
javac -nowarn -d target/stubserver-classes stubs/server/src/stubserver/*.java
exec java -cp "target/stubserver-classes:$cp" stubserver.StubServer "$port" target/stubserver
