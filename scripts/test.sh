#!/usr/bin/env bash
# 准备数据库后构建并运行全部测试
set -eu
cd "$(dirname "$0")/.."
bash scripts/db.sh
mvn -B verify
