package com.jalberio.sdk.deso
