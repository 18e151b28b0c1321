#!/usr/bin/env bash
# Wraps the jars that are no OSGi bundles, then writes config.ini and eclipse.ini of the install in $1/eclipse.
set -euo pipefail
target=$(cd "$1" && pwd)
install=$target/eclipse
plugins=$install/plugins
bnd=$target/tools/bnd.jar
wrap() { # jar symbolic-name version [extra bnd lines]
	local props=$target/wrap/$2.bnd
	printf 'Bundle-SymbolicName: %s\nBundle-Version: %s\nExport-Package: *;version=%s\nImport-Package: *;resolution:=optional\n%s\n' "$2" "$3" "$3" "${4:-}" > "$props"
	java -jar "$bnd" wrap --force -p "$props" -o "$plugins/$2-$3.jar" "$1" >/dev/null
}
for j in "$target"/wrap/batik-*.jar; do
	n=$(basename "$j" .jar); n=${n%-*}
	wrap "$j" "org.apache.batik.${n#batik-}" 1.17.0
done
wrap "$target"/wrap/xmlgraphics-commons-*.jar org.apache.xmlgraphics 2.9.0
wrap "$target"/wrap/commons-jxpath-*.jar org.apache.commons.jxpath 1.3.0
# org.w3c.css.sac out of xml-apis-ext, at the version Eclipse imports
rm -rf "$target/sac" && mkdir -p "$target/sac" && (cd "$target/sac" && unzip -q "$target/tools/xml-apis-ext.jar" 'org/w3c/css/sac/*' && jar cf ../sac.jar org)
wrap "$target/sac.jar" org.w3c.css.sac 1.3.0 "Export-Package: org.w3c.css.sac;version=1.3.0,org.w3c.css.sac.helpers;version=1.3.0"
# config.ini: every bundle by reference, the four that must start early at their levels
mkdir -p "$install/configuration"
bundles=""
for j in "$plugins"/*.jar; do
	case $(basename "$j") in
		org.eclipse.osgi-*|org.eclipse.equinox.launcher-*) continue;;
		org.eclipse.equinox.common-*|org.apache.felix.scr-*|org.eclipse.equinox.event-*) s="@2:start";;
		org.eclipse.core.runtime-*) s="@start";;
		*) s="";;
	esac
	bundles="$bundles,reference:file:$j$s"
done
cat > "$install/configuration/config.ini" <<INI
osgi.bundles=${bundles#,}
osgi.bundles.defaultStartLevel=4
osgi.install.area=file:$install/
osgi.framework=file:$(ls "$plugins"/org.eclipse.osgi-*.jar)
osgi.checkConfiguration=true
eclipse.application=org.eclipse.ui.ide.workbench
INI
# eclipse.ini as Eclipse's own launcher reads it: the JVM's settings follow -vmargs
[ -f "$install/eclipse.ini" ] || printf -- '-startup\nplugins/%s\n-vmargs\n-Xms256m\n-Xmx2048m\n' "$(basename "$(ls "$plugins"/org.eclipse.equinox.launcher-*.jar)")" > "$install/eclipse.ini"
echo "Assembled $install"
