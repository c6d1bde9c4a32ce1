#!/bin/sh
# The start command: builds the app, starts the local replacement of its backend (stubs/crmserver)
# and runs the app under Robolectric from its launcher (WelcomeActivity), printing each screen's
# texts and saving a PNG of each under target/screens.
# usage: ./start.sh PHONE PASSWORD        e.g. ./start.sh 13800000002 123456 (seeded users: stubs/seed.json)
set -e
cd "$(dirname "$0")"
mvn -B -q test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false \
    -Dstart.user="${1:-}" -Dstart.password="${2:-}" -DtrimStackTrace=true
