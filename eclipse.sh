#!/usr/bin/env bash
# Starts the assembled Eclipse 4.32 workbench with the Atlas bundles, as Eclipse's own launcher does:
#   ./eclipse.sh [workspace] [Eclipse arguments, e.g. -application <id> ...]
# The workspace defaults to ./workspace. The JVM takes the lines after -vmargs in runtime/target/eclipse/eclipse.ini;
# a workbench restart or relaunch (exit codes 23, 24) starts it again.
here=$(cd "$(dirname "$0")" && pwd)
install=$here/runtime/target/eclipse
[ -f "$install/configuration/config.ini" ] || { echo "Build first: mvn install" >&2; exit 1; }
workspace=$PWD/workspace
if [ $# -gt 0 ] && [ "${1#-}" = "$1" ]; then workspace=$1; shift; fi
while :; do
	mapfile -t vmargs < <(sed -n '/^-vmargs$/,$p' "$install/eclipse.ini" | tail -n +2)
	java "${vmargs[@]}" -Dosgi.framework="file:$(ls "$install"/plugins/org.eclipse.osgi-*.jar)" \
		-jar "$(ls "$install"/plugins/org.eclipse.equinox.launcher-*.jar)" \
		-configuration "file:$install/configuration/" -data "$workspace" -consoleLog "$@"
	rc=$?
	[ $rc -eq 23 ] || [ $rc -eq 24 ] || exit $rc
done
