#!/usr/bin/env bash
# 启动：构建后启动替身服务器，在 Robolectric（宿主）中从 MainTab 运行应用，从标准输入读命令。
# 可选：-Dport=N 指定后台替身端口（默认任选空闲端口）。
set -euo pipefail
cd "$(dirname "$0")"
mvn -q -B test-compile dependency:build-classpath -Dmdep.outputFile=target/cp.txt -Dmdep.includeScope=test
exec java -Drobolectric.usePreinstrumentedJars=false -XX:+UnlockDiagnosticVMOptions -XX:-BytecodeVerificationRemote "$@" -cp "target/test-classes:target/classes:$(cat target/cp.txt)" standin.Start
