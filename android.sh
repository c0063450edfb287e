#!/usr/bin/env bash
# Build step run by Maven (antrun, generate-sources): unpacks the AARs that the dependency plugin
# copied, makes R and target/resources.ap_ with Debian's aapt, and puts the AARs' classes where
# javac and the tests find them (target/classes, target/test-classes).
# Argument: the framework-res.apk to link against.
set -euo pipefail
FRAMEWORK_RES="$1"
T="$PWD/target"
rm -rf "$T/aars" "$T/generated-sources/r"
mkdir -p "$T/aars" "$T/generated-sources/r" "$T/classes" "$T/test-classes"

unpack() { # unpack <aar> <classes dir>
	local dir="$T/aars/$(basename "$1" .aar)"
	mkdir -p "$dir" && unzip -qo "$1" -d "$dir"
	for jar in "$dir/classes.jar" "$dir"/libs/*.jar; do
		[ -f "$jar" ] && unzip -qo "$jar" -d "$2"
	done
	return 0
}

res_args=(); packages=()
for aar in "$T"/aar-files/main/*.aar; do
	unpack "$aar" "$T/classes"
	dir="$T/aars/$(basename "$aar" .aar)"
	if [ -d "$dir/res" ]; then
		# aapt 1 rejects the <id name=".."/> shorthand of some libraries' values
		find "$dir/res" -name '*.xml' -path '*values*' -exec sed -i -E 's#<id name="([^"]+)"[[:space:]]*/>#<item type="id" name="\1"/>#g' {} +
		res_args+=(-S "$dir/res")
	fi
	if [ -s "$dir/R.txt" ]; then
		packages+=("$(sed -n -E 's/.*package="([^"]+)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
	fi
done
for aar in "$T"/aar-files/test/*.aar; do
	[ -f "$T/aar-files/main/$(basename "$aar")" ] || unpack "$aar" "$T/test-classes"
done

extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -I "$FRAMEWORK_RES" \
	-S src/main/res "${res_args[@]}" --extra-packages "$extra" -A src/main/assets \
	-J "$T/generated-sources/r" -F "$T/resources.ap_"
