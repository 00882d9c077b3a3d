#!/usr/bin/env bash
# Developer helper (not part of the build): javac over the given sources, or all of
# src/main/java + stubs + R, against the Maven class path; errors go to stdout.
cd "$(dirname "$0")/.."
out=${OUT:-/tmp/jc-out}; mkdir -p "$out"
cp="target/classes:$(cat target/cp.txt)"
if [ $# -eq 0 ]; then
  set -- $(find src/main/java stubs/src/main/java target/generated-sources/r -name '*.java' 2>/dev/null)
fi
javac -nowarn -Xmaxerrs 100000 -encoding UTF-8 -source 8 -target 8 -proc:none -d "$out" -cp "$cp" \
  -sourcepath src/main/java:stubs/src/main/java:target/generated-sources/r "$@" 2>&1
