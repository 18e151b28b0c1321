#!/usr/bin/env bash
# Builds every module and runs all tests inside the assembled workbench (under Xvfb when there is no display).
# The last line of the run reads "N passed, N failed".
set -o pipefail
here=$(cd "$(dirname "$0")" && pwd)
cd "$here" && mvn -B -q install || exit 1
workspace=$(mktemp -d)
run=("$here/eclipse.sh" "$workspace" -application com.garravik.atlas.tests.app -nosplash)
if [ -z "${DISPLAY:-}" ]; then run=(xvfb-run -a -s "-screen 0 1600x1000x24" "${run[@]}"); fi
"${run[@]}"
