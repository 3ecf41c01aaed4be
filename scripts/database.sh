#!/usr/bin/env bash
# Makes sure MariaDB runs on 127.0.0.1:3306 (root, empty password) with the database oa.
set -euo pipefail
if ! command -v mariadbd >/dev/null 2>&1 && ! [ -x /usr/sbin/mariadbd ]; then
	apt-get update -q
	DEBIAN_FRONTEND=noninteractive apt-get install -y -q mariadb-server
fi
if ! mariadb -uroot -e 'select 1' >/dev/null 2>&1; then
	mkdir -p /run/mysqld && chown mysql:mysql /run/mysqld 2>/dev/null || true
	start-stop-daemon --start --oknodo --background --exec /usr/sbin/mariadbd
	for i in $(seq 1 60); do
		mariadb -uroot -e 'select 1' >/dev/null 2>&1 && break
		sleep 1
	done
fi
# the program connects over TCP as root with an empty password
mariadb -uroot -h127.0.0.1 -e 'select 1' >/dev/null 2>&1 ||
	mariadb -uroot -e "alter user root@localhost identified via unix_socket or mysql_native_password using password('')"
mariadb -uroot -e 'create database if not exists oa character set utf8mb4'
mariadb -uroot oa < "$(dirname "$0")/schema.sql"
