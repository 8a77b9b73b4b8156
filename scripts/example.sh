#!/usr/bin/env bash
# 准备数据库，构建后运行 examples/Example.java
set -eu
cd "$(dirname "$0")/.."
bash scripts/db.sh
mvn -B -q -DskipTests package dependency:build-classpath -Dmdep.outputFile=target/classpath.txt
java --add-exports java.base/sun.net.ftp=ALL-UNNAMED \
	-cp "target/classes:$(cat target/classpath.txt)" examples/Example.java
