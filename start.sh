#!/bin/bash
# Starts the built product with the arguments given (-data <workspace>, -doConsoleLogging, -fromStart),
# under Xvfb when no display is set. Build it first with the README's build command.
cd "$(dirname "$0")"
case "$(uname -m)" in aarch64|arm64) arch=aarch64 ;; *) arch=x86_64 ;; esac
product=de.ralvovan.ilc.product/target/products/de.ralvovan.ilc.product/linux/gtk/$arch
launcher=$(ls "$product"/plugins/org.eclipse.equinox.launcher_*.jar 2>/dev/null | head -1)
if [ -z "$launcher" ]; then
	echo "No built product in $product: build it first (./mvnw verify)." >&2
	exit 1
fi
run=(java -Declipse.e4.inject.javax.warning=false -jar "$launcher" -consoleLog -clearPersistedState "$@")
if [ -z "$DISPLAY" ]; then
	exec env NO_AT_BRIDGE=1 xvfb-run -a "${run[@]}"
fi
exec "${run[@]}"
