#!/usr/bin/env bash
# 安装（若缺）并启动 MariaDB，建库、建用户并加载核心表
set -eu
cd "$(dirname "$0")/.."
export PATH="$PATH:/usr/sbin:/sbin"
if ! dpkg -s mariadb-server >/dev/null 2>&1; then
	apt-get update -qq
	DEBIAN_FRONTEND=noninteractive apt-get install -y -qq mariadb-server >/dev/null
fi
if ! mysqladmin ping >/dev/null 2>&1; then
	mkdir -p /run/mysqld && chown mysql:mysql /run/mysqld
	(mysqld_safe --user=mysql >/dev/null 2>&1 &)
	for i in $(seq 60); do mysqladmin ping >/dev/null 2>&1 && break; sleep 1; done
fi
mysql <<SQL
CREATE DATABASE IF NOT EXISTS zennevio DEFAULT CHARACTER SET utf8mb4;
CREATE USER IF NOT EXISTS 'zennevio'@'127.0.0.1' IDENTIFIED BY 'zennevio';
CREATE USER IF NOT EXISTS 'zennevio'@'localhost' IDENTIFIED BY 'zennevio';
GRANT ALL ON zennevio.* TO 'zennevio'@'127.0.0.1';
GRANT ALL ON zennevio.* TO 'zennevio'@'localhost';
SQL
mysql zennevio < src/main/resources/schema-mysql.sql
