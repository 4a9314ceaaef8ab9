#!/usr/bin/env bash
# 构建步骤（maven-antrun 在 generate-sources 调用）：解开 target/aar 下的 AAR 包，
# 用 Debian 的 aapt 生成 R.java 和 Robolectric 读取的资源包 target/resources.ap_。
set -euo pipefail
cd "$(dirname "$0")"
T=target
mkdir -p $T/classes $T/aar $T/aar-x $T/generated-sources/r $T/test-classes/com/android/tools
RES=(-S src/main/res)
PKGS=()
for aar in $T/aar/*.aar; do
	[ -e "$aar" ] || continue
	d=$T/aar-x/$(basename "$aar" .aar)
	if [ ! -d "$d" ]; then
		mkdir -p "$d"
		unzip -q -o "$aar" -d "$d"
		[ -f "$d/classes.jar" ] && unzip -q -o "$d/classes.jar" -d $T/classes -x 'META-INF/*'
		for j in "$d"/libs/*.jar; do [ ! -e "$j" ] || unzip -q -o "$j" -d $T/classes -x 'META-INF/*'; done
		if [ -d "$d/res" ]; then
			# aapt 10 不认识 <id name=.../> 与 android:lStar
			grep -rl '<id name=' "$d/res" | xargs -r sed -i 's/<id name=/<item type="id" name=/g' || true
			grep -rl 'lStar' "$d/res" | xargs -r sed -i '/android:lStar/d' || true
			# 也不认识 declare-styleable 里带 format 的 android: 属性（constraintlayout）
			grep -rl '<attr format="[^"]*" name="android:' "$d/res" | xargs -r sed -i 's/<attr format="[^"]*" name="android:/<attr name="android:/g' || true
		fi
	fi
	if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then
		RES+=(-S "$d/res")
		PKGS+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
	fi
done
EXTRA=()
[ ${#PKGS[@]} -gt 0 ] && EXTRA=(--extra-packages "$(IFS=:; echo "${PKGS[*]}")")
ASSETS=()
[ -d src/main/assets ] && ASSETS=(-A src/main/assets)
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml "${RES[@]}" "${ASSETS[@]}" "${EXTRA[@]}" \
	-I /usr/share/android-framework-res/framework-res.apk -J $T/generated-sources/r -F $T/resources.ap_
cat > $T/test-classes/com/android/tools/test_config.properties <<PROP
android_resource_apk=$PWD/$T/resources.ap_
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_custom_package=com.calleren.myapp
PROP
