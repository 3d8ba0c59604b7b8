#!/usr/bin/env bash
# Prints the home of the first JDK under /usr/lib/jvm whose version is 21 or newer.
for home in /usr/lib/jvm/*/; do
    version=$("$home/bin/javac" -version 2>&1 | sed -n 's/^javac \([0-9]*\).*/\1/p')
    if [ -n "$version" ] && [ "$version" -ge 21 ]; then
        echo "${home%/}"
        exit 0
    fi
done
echo "no JDK 21 or newer under /usr/lib/jvm" >&2
exit 1
