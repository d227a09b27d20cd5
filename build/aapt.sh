#!/usr/bin/env bash
# Puts the classes of every AAR on the class path and links all resources with Debian's aapt, so
# that R classes exist for the app's own packages and for each library package.
set -e
t=target
mkdir -p $t/classes $t/generated-sources/r
res=() pkgs=(com.melrirex.base com.melrirex.supper.basecommon com.melrirex.superApp.main com.melrirex.superApp.user
  com.melrirex.superihoco com.melrirex.superihoco.info com.melrirex.superihoco.service com.melrirex.superihoco.wifinet
  com.melrirex.scenes com.melrirex.shop com.melrirex.bleconnect com.meiqia.meiqiasdk)
for a in $t/aar/*.aar; do
  d=${a%.aar}; rm -rf "$d"; mkdir -p "$d"; unzip -qo "$a" -d "$d"
  for j in "$d"/classes.jar "$d"/libs/*.jar; do
    [ -f "$j" ] || continue
    unzip -qo "$j" -d $t/classes -x 'META-INF/*'
    # Kotlin finds top-level functions through the module files; monitor's is too new for Kotlin 1.7.
    case "$a" in */monitor-*) ;; *) unzip -qo "$j" 'META-INF/*.kotlin_module' -d $t/classes 2>/dev/null || true;; esac
  done
  # The old support library (28.0.0) is there for the classes that ARouter and SmartRefreshLayout name: its resources repeat androidx's.
  case "$a" in */*-28.0.0.aar) continue;; esac
  if [ -d "$d/res" ]; then
    # This aapt rejects two newer forms in library values.
    find "$d/res" -name '*.xml' -path '*values*' -exec sed -i -E \
      -e 's/<attr format="[^"]*" name="android:/<attr name="android:/g' \
      -e 's/<id name="([^"]*)"[[:space:]]*\/>/<item type="id" name="\1"\/>/g' {} +
    res+=(-S "$d/res")
  fi
  p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
  [ -n "$p" ] && pkgs+=("$p")
done
assets=(); [ -d src/main/assets ] && assets=(-A src/main/assets)
extra=$(IFS=:; echo "${pkgs[*]}")
aapt package -f -m --auto-add-overlay --non-constant-id -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
  "${assets[@]}" -I /usr/share/android-framework-res/framework-res.apk -J $t/generated-sources/r \
  --extra-packages "$extra" -F $t/resources.ap_
