#!/bin/bash
# Adds to build/excluded.txt each first-commit file that fails to compile, until the build compiles.
cd "$(dirname "$0")/.."
for i in $(seq 1 30); do
  mvn -B -o compile > /tmp/converge.log 2>&1 && { echo "compiles after $i rounds"; exit 0; }
  bad=$(grep -aoE '(file://)?/[^ :]*target/generated-sources/app/[^ :]*\.(kt|java)' /tmp/converge.log | sed 's|.*generated-sources/app/||' | sort -u)
  [ -z "$bad" ] && { echo "errors outside the excluded set:"; grep -a ERROR /tmp/converge.log | head -20; exit 1; }
  echo "round $i: excluding $(echo "$bad" | wc -l)"
  { cat build/excluded.txt; echo "$bad"; } | sort -u > /tmp/ex && cp /tmp/ex build/excluded.txt
done
