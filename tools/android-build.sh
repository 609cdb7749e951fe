#!/usr/bin/env bash
# Run by Maven (exec-maven-plugin, generate-sources) from the project root. Argument 1: the exclude list of pom.xml.
# 1. Lays out target/main-src: links to every file of src/main/java but the excluded ones.
# 2. Unpacks the AARs that maven-dependency-plugin listed: their classes go to target/classes (test-only AARs to
#    target/test-classes), their res/ is rewritten where Debian's aapt (aapt1) cannot read it.
# 3. Links the resources with aapt: R classes in target/generated-sources/r, the resources apk target/resources.ap_,
#    and the test_config.properties through which Robolectric finds the manifest and that apk.
set -euo pipefail
T=target
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk

rm -rf "$T/main-src" "$T/generated-sources/r"
mkdir -p "$T/main-src" "$T/generated-sources/r" "$T/classes" "$T/test-classes/com/android/tools" "$T/aars"
excludes=" $(echo ${1:-}) "
(cd src/main/java && find . -type f | sed 's|^\./||') | while read -r f; do
  case "$excludes" in *" $f "*) continue ;; esac
  mkdir -p "$T/main-src/$(dirname "$f")"
  ln -s "$PWD/src/main/java/$f" "$T/main-src/$f"
done

runtime=$(tr ':' '\n' < "$T/aar-runtime.txt" | sed '/^$/d')
all=$(tr ':' '\n' < "$T/aar-test.txt" | sed '/^$/d')
res_args=()
packages=()
for aar in $all; do
  name=$(basename "$aar" .aar)
  dir="$T/aars/$name"
  if echo "$runtime" | grep -qxF "$aar"; then out="$T/classes"; main=1; else out="$T/test-classes"; main=0; fi
  if [ ! -d "$dir" ]; then
    mkdir -p "$dir"
    unzip -qo "$aar" -d "$dir"
    for jar in "$dir/classes.jar" "$dir"/libs/*.jar; do
      [ -f "$jar" ] && unzip -qo "$jar" -d "$out"
    done
    rm -f "$out/META-INF/MANIFEST.MF" "$out/module-info.class"
    if [ -d "$dir/res" ]; then
      rm -rf "$dir"/res/*-v3[0-9] "$dir"/res/*-v3[0-9]-* "$dir"/res/*-v[4-9][0-9]*
      find "$dir/res" -name '*.xml' -exec sed -i -E \
        -e 's|<id name="([^"]+)"\s*/>|<item type="id" name="\1"/>|g' \
        -e 's|(<attr name="android:[^"]+")\s+format="[^"]+"|\1|g' \
        -e 's|<attr format="[^"]+" (name="android:[^"]+")|<attr \1|g' \
        -e 's|"@id/|"@+id/|g' \
        -e 's|<dimen name="([^"]+)">([0-9.]+)%</dimen>|<item name="\1" type="fraction">\2%</item>|g' {} +
    fi
  fi
  if [ "$main" = 1 ]; then
    [ -d "$dir/res" ] && res_args+=(-S "$dir/res")
    if [ -s "$dir/R.txt" ]; then
      packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
    fi
  fi
done

# R.font.latolight/latoregular/latobold: copies of the machine's DejaVu Sans (Debian packages fonts-dejavu-core and
# fonts-dejavu-extra), in a generated resource folder linked after src/main/res.
DEJAVU=/usr/share/fonts/truetype/dejavu
mkdir -p "$T/res-fonts/font"
cp "$DEJAVU/DejaVuSans-ExtraLight.ttf" "$T/res-fonts/font/latolight.ttf"
cp "$DEJAVU/DejaVuSans.ttf" "$T/res-fonts/font/latoregular.ttf"
cp "$DEJAVU/DejaVuSans-Bold.ttf" "$T/res-fonts/font/latobold.ttf"

# SplashFragment looks its intro image up through com.facebook.login.R, the package of the Facebook login stand-in.
packages+=(com.facebook.login)

assets=()
[ -d src/main/assets ] && assets=(-A src/main/assets)
extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res -S "$T/res-fonts" "${res_args[@]}" "${assets[@]}" \
  -I "$FRAMEWORK" -J "$T/generated-sources/r" ${extra:+--extra-packages "$extra"} -F "$T/resources.ap_" \
  2>&1 | { grep -v 'nothing matches overlay file' || true; }

cat > "$T/test-classes/com/android/tools/test_config.properties" <<EOF
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$PWD/$T/resources.ap_
android_custom_package=com.pridelio.academygo
EOF
