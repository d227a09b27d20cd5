#!/usr/bin/env bash
# Until every package compiles: links the package folders named in the pom's built.packages into
# target/src, the source folder that Kotlin and javac compile.
set -e
rm -rf target/src
for p in "$@"; do
  mkdir -p "target/src/$(dirname "$p")"
  ln -s "$PWD/src/main/java/$p" "target/src/$p"
done
