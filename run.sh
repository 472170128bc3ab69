#!/bin/bash
# Starts the program: the stand-in game server from stubs/ on 127.0.0.1:14444, then MicroEmulator with the
# suite's JAD (its launcher lists the clients), or with one client: ./run.sh <package>, e.g. ./run.sh app.game2.
# Builds the suite first if it is not built.
cd "$(dirname "$0")"
[ -f target/game-suite.jar ] || mvn -q -ntp package -DskipTests || exit 1
java -cp target/classes stubs.GameServer 14444 <&0 &
server=$!
trap 'kill $server 2>/dev/null' EXIT
if [ -n "$1" ]; then
    set -- --propertiesjad "$PWD/target/game-suite.jad" --appclasspath "$PWD/target/game-suite.jar" "$1.GameMidlet"
else
    set -- "file:$PWD/target/game-suite.jad"
fi
java -cp "$(cat target/classpath.txt):target/game-suite-sms.jar" org.microemu.app.Main "$@"
