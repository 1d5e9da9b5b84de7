/*
 * Service component type whose listener methods receive VoIP services.
 * AppComponent.VoipServiceComponentImpl implements them and injects VoipService.
 */
package com.jalberio.im.component.application;

import com.jalberio.im.component.voip.floating.BgStateListener;
import com.jalberio.im.component.voip.floating.ServiceListener;

public abstract class VoipServiceComponent implements BgStateListener,
        ServiceListener,
        dagger.hilt.android.components.ServiceComponent,
        dagger.hilt.internal.GeneratedComponent { }
