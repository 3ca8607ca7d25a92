#!/usr/bin/env bash
# Build step run by Maven in generate-sources (exec-maven-plugin): unpacks the AARs that
# maven-dependency-plugin copied to target/aars, puts their classes on the class path
# (target/classes; test-only AARs into target/test-classes) and links the app's resources with
# theirs by Debian's aapt: R sources for the app and each library package under
# target/generated-sources/r, and target/resources.ap_ for Robolectric.
set -euo pipefail
framework=${1:-/usr/share/android-framework-res/framework-res.apk}
cd "$(dirname "$0")/.."
target=${2:-target}
out=$target/aar
gen=$target/generated-sources/r
mkdir -p "$out" "$gen" "$target/classes" "$target/test-classes"
command -v aapt >/dev/null || { echo "aapt is missing: apt-get install aapt android-framework-res" >&2; exit 1; }
[ -f "$framework" ] || { echo "$framework is missing: apt-get install android-framework-res" >&2; exit 1; }

res_dirs=()
packages=()
for scope in main test; do
	classes=$target/classes
	[ "$scope" = test ] && classes=$target/test-classes
	for aar in "$target"/aars/"$scope"/*.aar; do
		[ -e "$aar" ] || continue
		name=$(basename "$aar" .aar)
		[ "$scope" = test ] && [ -e "$target/aars/main/$name.aar" ] && continue
		dir=$out/$name
		if [ ! -e "$dir/.unpacked" ]; then
			rm -rf "$dir"
			unzip -q -o "$aar" -d "$dir"
			for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
				[ -e "$jar" ] && unzip -q -o "$jar" -d "$classes"
			done
			if [ -d "$dir/res" ]; then
				# aapt 1 reads none of these aapt2 forms: <id name=".."/>, a format on an
				# android: attr inside declare-styleable, an @id/x that comes before its @+id/x.
				find "$dir/res" -path '*/values*/*.xml' -exec sed -i \
					-e 's/<id name="\([^"]*\)"[^>]*\/>/<item type="id" name="\1"\/>/g' \
					-e 's/\(<attr name="android:[^"]*"\) format="[^"]*"/\1/g' \
					-e 's/<attr format="[^"]*" \(name="android:[^"]*"\)/<attr \1/g' {} +
				ids=$(grep -rhoE '@\+id/[A-Za-z0-9_]+' "$dir/res" 2>/dev/null | sed 's/@+id\///' | sort -u || true)
				if [ -n "$ids" ]; then
					mkdir -p "$dir/res/values"
					{
						echo '<?xml version="1.0" encoding="utf-8"?>'
						echo '<resources>'
						for id in $ids; do echo "    <item type=\"id\" name=\"$id\"/>"; done
						echo '</resources>'
					} > "$dir/res/values/aapt-ids.xml"
				fi
			fi
			touch "$dir/.unpacked"
		fi
		if [ "$scope" = main ]; then
			[ -d "$dir/res" ] && res_dirs+=(-S "$dir/res")
			pkg=$(grep -o 'package="[^"]*"' "$dir/AndroidManifest.xml" | head -n 1 | cut -d'"' -f2)
			[ -n "$pkg" ] && packages+=("$pkg")
		fi
	done
done

extra=$(printf '%s\n' "${packages[@]}" | sort -u | paste -sd: -)
assets=()
[ -d src/main/assets ] && assets=(-A src/main/assets)
aapt package -f -m --auto-add-overlay \
	-M src/main/AndroidManifest.xml -S src/main/res "${res_dirs[@]}" \
	-I "$framework" -J "$gen" --extra-packages "$extra" "${assets[@]}" \
	-F "$target/resources.ap_"
