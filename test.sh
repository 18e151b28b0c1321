#!/usr/bin/env bash
# Builds every module and runs all tests inside the assembled workbench (under Xvfb when there is no display).
# The last line of the run reads "N passed, N failed".
set -o pipefail
here=$(cd "$(dirname "$0")" && pwd)
cd "$here" && mvn -B -q install || exit 1
workspace=$(mktemp -d)
run=("$here/eclipse.sh" "$workspace" -application com.garravik.atlas.tests.app -nosplash -clean)
if [ -z "${DISPLAY:-}" ]; then run=(xvfb-run -a -s "-screen 0 1600x1000x24" "${run[@]}"); fi
log=$(mktemp)
"${run[@]}" 2>&1 | tee "$log"
line=$(grep -E "^[0-9]+ passed, [0-9]+ failed$" "$log" | tail -n 1)
[ -n "$line" ] || { echo "The test run ended without its closing line." >&2; exit 1; }
echo "$line"
[[ $line == *" 0 failed" ]]
