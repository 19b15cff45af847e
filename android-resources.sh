#!/usr/bin/env bash
# Run by Maven in generate-sources: puts each AAR's classes into target/classes and links all
# resources (the libraries' first, the app's last) with aapt2 into target/resources.ap_ and R.java.
set -euo pipefail
framework=/usr/share/android-framework-res/framework-res.apk
if ! command -v aapt2 >/dev/null || [ ! -f "$framework" ]; then
  apt-get update -qq && apt-get install -y -qq aapt android-framework-res
fi
out=target
rm -rf "$out/aar" "$out/res" "$out/r"
mkdir -p "$out/aar" "$out/res" "$out/r" "$out/classes"
links=() packages=com.velroria.ywsdk
for aar in $(tr ':' ' ' < "$out/aars.txt"); do
  dir="$out/aar/$(basename "$aar" .aar)"
  unzip -q -o "$aar" -d "$dir"
  [ -f "$dir/classes.jar" ] && unzip -q -o "$dir/classes.jar" -d "$out/classes"
  if [ -n "$(ls -A "$dir/res" 2>/dev/null)" ]; then
    aapt2 compile --dir "$dir/res" -o "$out/res/$(basename "$dir").zip"
    links+=(-R "$out/res/$(basename "$dir").zip")
    packages+=:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)
  fi
done
rm -f "$out/classes/module-info.class"
aapt2 compile --dir src/main/res -o "$out/res/app.zip"
aapt2 link -I "$framework" --manifest src/main/AndroidManifest.xml --auto-add-overlay \
  "${links[@]}" -R "$out/res/app.zip" --extra-packages "$packages" --java "$out/r" -o "$out/resources.ap_"
