#!/usr/bin/env bash
# Run by exec-maven-plugin in generate-sources: mirrors src/main/java into <out> as symlinks,
# leaving out the files and folders of the pom's exclusion list (property excluded.sources:
# paths relative to src/main/java, a folder ending in /), so that kotlinc and javac, which
# both read <out> as the build's source directory, compile only the files that are in the build.
# Usage: included-sources.sh <basedir> <out> "<excluded paths, whitespace separated>"
set -euo pipefail
base=$1 out=$2 excluded=$3
src=$base/src/main/java
rm -rf "$out"; mkdir -p "$out"
cd "$src"
find . -type f \( -name '*.java' -o -name '*.kt' \) | sed 's#^\./##' | sort | while read -r f; do
  skip=
  for x in $excluded; do
    case "$f" in "$x"|"$x"*) [ "${x%/}" != "$x" ] || [ "$f" = "$x" ] && { skip=1; break; } ;; esac
  done
  [ -n "$skip" ] && continue
  mkdir -p "$out/$(dirname "$f")"
  ln -s "$src/$f" "$out/$f"
done
echo "sources: $(find "$out" -type l | wc -l) files in the build"
