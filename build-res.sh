#!/bin/bash
# Run by exec-maven-plugin (generate-sources) after dependency:copy-dependencies put the AARs in
# $T/aar/<artifactId>.aar (test-scope ones also in $T/aar-test/). Usage: build-res.sh <target dir> <framework-res.apk>
#  1. unzips each AAR; its classes.jar (+ libs/*.jar) into target/classes (test-only AARs: into target/test-classes)
#  2. aidl: the AIDL interfaces in src/main/aidl -> target/generated-sources/aidl
#  3. aapt: app res + AAR res -> target/resources.ap_ (arsc + binary manifest + assets) and R.java for the app
#     package + every AAR package whose own code reads its R (AAR classes.jar ship no R classes)
set -euo pipefail
cd "$(dirname "$0")"
T=${1:-target}; FRAMEWORK=${2:-/usr/share/android-framework-res/framework-res.apk}
AAR=$T/aar; GEN=$T/generated-sources/r
command -v aapt >/dev/null && command -v aidl >/dev/null && [ -f "$FRAMEWORK" ] || { echo "need: apt-get install aapt aidl android-framework-res" >&2; exit 1; }
rm -rf "$GEN"; mkdir -p "$GEN" "$T/classes" "$T/test-classes"

for f in "$AAR"/*.aar; do n=$(basename "$f" .aar); rm -rf "$AAR/$n"; unzip -qo "$f" -d "$AAR/$n"; done
for f in "$AAR-test"/*.aar; do            # androidx.test:monitor etc. (needed by Robolectric itself)
  if [ -f "$AAR/$(basename "$f")" ]; then continue; fi
  unzip -p "$f" classes.jar > "$T/aar-test/tmp.jar"; unzip -qo "$T/aar-test/tmp.jar" -d "$T/test-classes"; rm "$T/aar-test/tmp.jar"
done

# resource precedence: app first, then libraries top-down (an AAR missing from ORDER goes just before core)
ORDER="material appcompat appcompat-resources recyclerview cardview coordinatorlayout viewpager2 fragment activity
  transition drawerlayout viewpager customview loader cursoradapter vectordrawable-animated vectordrawable
  interpolator savedstate lifecycle-viewmodel lifecycle-livedata lifecycle-livedata-core lifecycle-runtime
  core-runtime versionedparcelable glide gifdecoder exifinterface core"
for d in "$AAR"/*/; do n=$(basename "$d"); case " $(echo $ORDER) " in *" $n "*) ;; *) ORDER="${ORDER% core} $n core";; esac; done

RES=(-S src/main/res); PKGS=()
for n in $ORDER; do
  d=$AAR/$n; [ -d "$d" ] || continue
  if [ -f "$d/classes.jar" ]; then unzip -qo "$d/classes.jar" -d "$T/classes"; fi
  for j in "$d"/libs/*.jar; do if [ -f "$j" ]; then unzip -qo "$j" -d "$T/classes"; fi; done
  if [ -n "$(find "$d/res" -type f 2>/dev/null | head -1)" ]; then RES+=(-S "$d/res"); fi
  pkg=$(grep -o 'package="[^"]*"' "$d/AndroidManifest.xml" | head -1 | cut -d'"' -f2)
  uses_r=$(unzip -p "$d/classes.jar" '*.class' 2>/dev/null | grep -ac "${pkg//.//}/R\\\$" || true)
  # a package whose R the project ships in src/main/java (androidx.cardview) keeps that file and its ids
  if [ -f "src/main/java/${pkg//.//}/R.java" ]; then continue; fi
  if [ -s "$d/R.txt" ] && [ "$uses_r" -gt 0 ]; then PKGS+=("$pkg"); fi
done
# AIDL: the framework parcelables the interfaces name, then every file that declares an interface
rm -rf "$T/generated-sources/aidl"; mkdir -p "$T/generated-sources/aidl"
echo "parcelable android.graphics.Bitmap;" > "$T/framework.aidl"
for f in $(grep -rlE '^(oneway )?interface ' src/main/aidl); do
  aidl -I src/main/aidl -p "$T/framework.aidl" -o "$T/generated-sources/aidl" "$f"
done

ASSETS=(); [ -d src/main/assets ] && ASSETS=(-A src/main/assets)

aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml "${RES[@]}" "${ASSETS[@]}" \
  -I "$FRAMEWORK" -J "$GEN" --extra-packages "$(IFS=:; echo "${PKGS[*]}")" -F "$T/resources.ap_"

echo "aapt: $(find "$GEN" -name R.java | wc -l) R.java, $(du -k "$T/resources.ap_" | cut -f1) KiB resources.ap_"
