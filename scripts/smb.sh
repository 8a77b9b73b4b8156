#!/usr/bin/env bash
# 安装（若缺）并启动本机的 SMB1 共享 smb://smbtest:pw@127.0.0.1/share/，供 BigDataObject 的 smb:// 测试（jcifs 1.3.17 只支持 SMB1）
set -eu
dir=/tmp/zennevio-smb
export PATH="$PATH:/usr/sbin:/sbin"
if ! dpkg -s samba >/dev/null 2>&1; then
	apt-get update -qq
	DEBIAN_FRONTEND=noninteractive apt-get install -y -qq samba >/dev/null
fi
if ! (exec 3<>/dev/tcp/127.0.0.1/445) 2>/dev/null; then
	mkdir -p $dir/run $dir/share
	cat > $dir/smb.conf <<CONF
[global]
  server min protocol = NT1
  ntlm auth = yes
  security = user
  interfaces = lo
  bind interfaces only = yes
  disable netbios = yes
  smb ports = 445
  pid directory = $dir/run
  lock directory = $dir/run
  state directory = $dir/run
  cache directory = $dir/run
  private dir = $dir/run
[share]
  path = $dir/share
  read only = no
  force user = root
CONF
	id smbtest >/dev/null 2>&1 || useradd -M smbtest
	(echo pw; echo pw) | smbpasswd -c $dir/smb.conf -s -a smbtest >/dev/null
	smbd -s $dir/smb.conf -D
	for i in $(seq 30); do (exec 3<>/dev/tcp/127.0.0.1/445) 2>/dev/null && break; sleep 1; done
fi
