#!/usr/bin/env bash
# 准备数据库和 SMB 共享后构建并运行全部测试
set -eu
cd "$(dirname "$0")/.."
bash scripts/db.sh
bash scripts/smb.sh
mvn -B verify
