package com.jalberio.im.component.application;

import android.app.Activity;
import android.app.Service;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.SavedStateHandle;

import com.google.common.collect.ImmutableMap;
import com.google.common.collect.ImmutableSet;
import com.jalberio.im.component.commonui.dialog.StickerProcessingDialog;
import com.jalberio.im.component.feed.activity.FeedPostDetailActivity;
import com.jalberio.im.component.main.MainActivity;
import com.jalberio.im.component.message.chat.ChatActivity;
import com.jalberio.im.component.sticker.viewmodel.StickerFeatureSwitch;
import com.jalberio.im.component.sticker.viewmodel.StickerViewModel;
import com.jalberio.im.component.sticker.viewmodel.StickerViewModelClassNameConstants;
import com.jalberio.im.component.sticker.viewmodel.StickerViewModelClassNameHolder;
import com.jalberio.im.component.voip.floating.VoipBgStateService;
import com.jalberio.im.component.voip.floating.VoipService;
import com.jalberio.im.component.voip.floating.VoipServiceBinding;
import com.jalberio.im.component.voip.peer.PeerSessionController;
import com.jalberio.im.component.voip.rtc.RtcEngine;
import com.jalberio.im.component.voip.rtc.RtcMediaService;
import com.jalberio.im.component.voip.rtc.RtcService;
import com.jalberio.im.component.voip.socket.DesoSocketService;
import com.jalberio.im.component.voip.socket.VoipSocket;
import com.jalberio.im.component.voip.usecase.GetConnectionUseCase;
import com.jalberio.im.component.voip.usecase.ObserveChannelStateUseCase;
import com.jalberio.im.component.voip.usecase.ObserveMessagesUseCase;
import com.jalberio.im.component.voip.usecase.SendSignalUseCase;
import com.jalberio.im.component.voip.usecase.SetIntStateUseCase;
import com.jalberio.im.component.voip.usecase.SetModeUseCase;
import com.jalberio.im.component.voip.view.VoipActivity;
import com.jalberio.im.component.voip.view.VoipActivityBinding;
import com.jalberio.im.component.voip.viewmodel.VoipViewModel;

import java.util.Map;
import java.util.Set;

import app.httpcache.CacheModule;
import app.httpcache.HttpClientModule;

import okhttp3.Cache;
import okhttp3.OkHttpClient;

import rtcclient.RtcClient;

import rtcsignal.RtcSignal;

import voip.signal.CallSignaler;

import app.sticker.StickerRepository;

import voipbridge.VoipBridge;

import voipmodule.CallSignalerModule;
import voipmodule.PeerSessionModule;
import voipmodule.RtcEngineModule;
import voipmodule.VoipBridgeModule;
import voipmodule.VoipSocketModule;

/**
 * Dependency graph for the application and its activity, fragment, service and view-model components.
 */
public abstract class AppComponent {

    /**
     * 创建 Builder
     */
    public static Builder builder() {
        // The SyntheticMarker constructor ignores its argument, so passing null is the same as
        // calling the no-argument constructor.
        return new AppComponent.Builder(null);
    }

    /**
     * module(...) must be called before build(). build() hands the stored module to gf.d.a and
     * then creates the application component from it.
     */
    public static final class Builder {
        public ef.a_2 module;

        public Builder() {}

        public Builder(SyntheticMarker marker) {
            this();
        }

        /**
         * Returns this so calls can be chained. A later call replaces the module stored by an
         * earlier one.
         */
        public Builder module(ef.a_2 module) {
            this.module = (ef.a_2) gf.d.b(module);
            return this;
        }

        /**
         * 构建 AppComponent 实例
         */
        public StickerViewModelComponent build() {
            gf.d.a(module, ef.a_2.class);
            return new AppComponent.AppComponentImpl(module);
        }
    }

    /**
     * Application-level graph. Each provider field is a SwitchingProvider whose id picks the
     * binding in get(). The activity, fragment, service and view-model components all read these
     * same fields, so anything they share is decided here.
     */
    public static final class AppComponentImpl extends StickerViewModelComponent {

        public final ef.a_2 appModule;

        /**
         * Field initializers run before the constructor body, so component already refers to this
         * when initialize() passes it to the providers.
         */
        public final AppComponentImpl component = this;

        public gf.e rtcClientProvider;

        public AppComponentImpl(ef.a_2 appModuleParam) {
            // appModule is assigned before initialize() because providers 1, 5 and 7 read it
            // through getAppModule whenever get() is called.
            this.appModule = appModuleParam;
            initialize(appModuleParam);
        }

        public gf.e rtcSignalProvider;

        public gf.e rtcMediaProvider;

        public gf.e socketProvider;

        public gf.e socketFactoryProvider;

        public gf.e peerProvider;

        public gf.e cacheProvider;

        public gf.e clientProvider;

        public static ef.a_2 getAppModule(AppComponentImpl component) {
            return component.appModule;
        }

        /**
         * The assignment order here does not follow the id order, and it need not.
         * SwitchingProvider's constructor only stores component and id, and sibling fields are
         * read inside get(). All eight fields must be set before the first get(), which the
         * constructor ensures by calling this method.
         */
        public final void initialize(ef.a_2 appModuleParam) {
            this.rtcSignalProvider = gf.b_2.b(new SwitchingProvider(component, 1));
            this.socketProvider = gf.b_2.b(new SwitchingProvider(component, 3));
            this.socketFactoryProvider = gf.b_2.b(new SwitchingProvider(component, 4));
            this.peerProvider = gf.b_2.b(new SwitchingProvider(component, 5));
            this.rtcMediaProvider = gf.b_2.b(new SwitchingProvider(component, 2));
            this.rtcClientProvider = gf.b_2.b(new SwitchingProvider(component, 0));
            this.cacheProvider = gf.b_2.b(new SwitchingProvider(component, 7));
            this.clientProvider = gf.b_2.b(new SwitchingProvider(component, 6));
        }

        @Override
        public void injectWmApp(WmApp wmApp) {
        }

        @Override
        public bf.d a() {
            return new AppComponent.ServiceComponentBuilder(component, null);
        }

        /**
         * Calls provideVoipBridge on every call. Each use-case getter in ActivityComponentImpl
         * calls this again, so one VoipViewModel triggers six calls.
         */
        public VoipBridge getRtcController() {
            return VoipBridgeModule.provideVoipBridge((RtcClient) rtcClientProvider.get());
        }

        @Override
        public bf.b_2 d() {
            return new AppComponent.ActivityRetainedComponentBuilder(component, null);
        }

        /**
         * Always an empty set.
         */
        @Override
        public Set b() {
            return ImmutableSet.of();
        }

        /**
         * Creates the binding selected by {@code id}.
         */
        public static final class SwitchingProvider implements gf.e {

            public final AppComponentImpl component;

            public final int id;

            public SwitchingProvider(AppComponentImpl component, int id) {
                this.component = component;
                this.id = id;
            }

            @Override
            public Object get() {
                // Dependencies by id: 0 (RtcClient) needs 1 and 2; 2 needs 3, 4 and 5; 4 and 5
                // need 3; 6 needs 7. No id reaches itself, so resolving any id terminates.
                switch (id) {
                    case 0:
                        return new RtcClient((RtcSignal) component.rtcSignalProvider.get(), (RtcEngine) component.rtcMediaProvider.get());
                    case 1:
                        return new RtcSignal(ef.b_2.a(AppComponentImpl.getAppModule(component)));
                    case 2:
                        // Case 2 reads the same socketProvider field as cases 4 and 5, so the
                        // engine, the signaler and the peer controller all receive whatever that
                        // field returns.
                        return RtcEngineModule.provideRtcEngine((VoipSocket) component.socketProvider.get(), (CallSignaler) component.socketFactoryProvider.get(), (PeerSessionController) component.peerProvider.get());
                    case 3:
                        return VoipSocketModule.provideVoipSocket(new DesoSocketService());
                    case 4:
                        return CallSignalerModule.provideCallSignaler((VoipSocket) component.socketProvider.get());
                    case 5:
                        return PeerSessionModule.providePeerSessionController(ef.b_2.a(AppComponentImpl.getAppModule(component)), (VoipSocket) component.socketProvider.get());
                    case 6:
                        return HttpClientModule.provideHttpClient((Cache) component.cacheProvider.get());
                    case 7:
                        return CacheModule.provideCache(ef.b_2.a(AppComponentImpl.getAppModule(component)));
                    // Only ids 0 to 7 are valid. An id outside that range fails on the first
                    // get(), not when the provider is created.
                    default:
                        throw new AssertionError(id);
                }
            }
        }
    }

    /**
     * a(...) and b(...) must both be called before build(). build() passes both values to gf.d.a
     * and then creates a StickerViewModelComponentImpl.
     */
    public static final class ViewModelComponentBuilder implements bf.e {

        public final AppComponent.AppComponentImpl appComponent;

        public final AppComponent.ActivityRetainedComponentImpl retainedComponent;

        public SavedStateHandle savedStateHandle;

        public xe.c_2 viewModelContext;

        public ViewModelComponentBuilder(AppComponent.AppComponentImpl appComponent, AppComponent.ActivityRetainedComponentImpl retainedComponent, SyntheticMarker marker) {
            this(appComponent, retainedComponent);
        }

        public ViewModelComponentBuilder(AppComponent.AppComponentImpl appComponent, AppComponent.ActivityRetainedComponentImpl retainedComponent) {
            this.appComponent = appComponent;
            this.retainedComponent = retainedComponent;
        }

        @Override
        public ViewModelComponentBuilder a(SavedStateHandle savedStateHandle) {
            this.savedStateHandle = (SavedStateHandle) gf.d.b(savedStateHandle);
            return this;
        }

        @Override
        public ViewModelComponentBuilder b(xe.c_2 viewModelContext) {
            this.viewModelContext = (xe.c_2) gf.d.b(viewModelContext);
            return this;
        }

        @Override
        public ViewModelComponent build() {
            gf.d.a(savedStateHandle, SavedStateHandle.class);
            gf.d.a(viewModelContext, xe.c_2.class);
            return new AppComponent.StickerViewModelComponentImpl(appComponent, retainedComponent, savedStateHandle, viewModelContext);
        }
    }

    /**
     * Service-scoped component. It keeps no reference to the Service it was built for, and nothing
     * reads serviceParam.
     */
    public static final class VoipServiceComponentImpl extends VoipServiceComponent {

        public final AppComponent.AppComponentImpl appComponent;

        public final VoipServiceComponentImpl component = this;

        public VoipServiceComponentImpl(AppComponent.AppComponentImpl appComponent, Service serviceParam) {
            this.appComponent = appComponent;

        }

        @Override
        public void attachBgStateService(VoipBgStateService voipBgStateService) {
        }

        @Override
        public void bindVoipService(VoipService voipService) {
            injectVoipService(voipService);
        }

        /**
         * Each injection builds a new RtcMediaService and a new RtcService. Their socket, signaler
         * and peer controller come from the application component's providers.
         */
        public final VoipService injectVoipService(VoipService instance) {
            VoipServiceBinding.setRtcMediaService(instance, createRtcMediaService());
            VoipServiceBinding.setRtcService(instance, createRtcService());
            return instance;
        }

        public RtcMediaService createRtcMediaService() {
            return new RtcMediaService(ef.b_2.a(AppComponentImpl.getAppModule(appComponent)), (PeerSessionController) appComponent.peerProvider.get());
        }

        public RtcService createRtcService() {
            return new RtcService((VoipSocket) appComponent.socketProvider.get(), (CallSignaler) appComponent.socketFactoryProvider.get(), (PeerSessionController) appComponent.peerProvider.get());
        }
    }

    public static final class ActivityComponentBuilder implements bf.a_2 {

        public final AppComponent.AppComponentImpl appComponent;

        public final AppComponent.ActivityRetainedComponentImpl retainedComponent;

        public Activity activity;

        public ActivityComponentBuilder(AppComponent.AppComponentImpl appComponent, AppComponent.ActivityRetainedComponentImpl retainedComponent, SyntheticMarker marker) {
            this(appComponent, retainedComponent);
        }

        public ActivityComponentBuilder(AppComponent.AppComponentImpl appComponent, AppComponent.ActivityRetainedComponentImpl retainedComponent) {
            this.appComponent = appComponent;
            this.retainedComponent = retainedComponent;
        }

        @Override
        public ActivityComponentBuilder a(Activity activity) {
            this.activity = (Activity) gf.d.b(activity);
            return this;
        }

        @Override
        public ActivityComponent build() {
            gf.d.a(activity, Activity.class);
            return new AppComponent.ActivityComponentImpl(appComponent, retainedComponent, activity);
        }
    }

    /**
     * View-model component. stickerViewModelProvider is a bare SwitchingProvider with no wrapper,
     * so every get() builds a new StickerViewModel with its own StickerRepository.
     */
    public static final class StickerViewModelComponentImpl extends ViewModelComponent {

        public final AppComponent.AppComponentImpl appComponent;

        public final AppComponent.ActivityRetainedComponentImpl retainedComponent;

        public final StickerViewModelComponentImpl component = this;

        public gf.e stickerViewModelProvider;

        public StickerViewModelComponentImpl(AppComponent.AppComponentImpl appComponent, AppComponent.ActivityRetainedComponentImpl retainedComponent, SavedStateHandle savedStateHandleParam, xe.c_2 viewModelContextParam) {
            this.appComponent = appComponent;
            this.retainedComponent = retainedComponent;

            initialize(savedStateHandleParam, viewModelContextParam);
        }

        /**
         * Holds a single entry keyed by StickerViewModelClassNameHolder.viewModelClassName. Adding
         * a view model means adding both a key here and a case in SwitchingProvider.get().
         */
        @Override
        public Map a() {
            return gf.c_2.a(ImmutableMap.of(StickerViewModelClassNameHolder.viewModelClassName, stickerViewModelProvider));
        }

        @Override
        public Map b() {
            return ImmutableMap.of();
        }

        /**
         * The shown binding uses neither parameter.
         */
        public final void initialize(final SavedStateHandle savedStateHandleParam,
                                     final xe.c_2 viewModelContextParam) {
            this.stickerViewModelProvider = new SwitchingProvider(appComponent, retainedComponent, component, 0);
        }

        /**
         * Creates a new repository on each call. Each one shares the OkHttpClient from
         * clientProvider (id 6), which is built on the cache from id 7.
         */
        public StickerRepository createStickerRepository() {
            return new StickerRepository((OkHttpClient) appComponent.clientProvider.get());
        }

        public static final class SwitchingProvider implements gf.e {

            public final AppComponent.AppComponentImpl appComponent;

            public final AppComponent.ActivityRetainedComponentImpl retainedComponent;

            public final StickerViewModelComponentImpl component;

            public final int id;

            public SwitchingProvider(
                    AppComponent.AppComponentImpl appComponent,
                    AppComponent.ActivityRetainedComponentImpl retainedComponent,
                    StickerViewModelComponentImpl component,
                    int id) {
                this.appComponent = appComponent;
                this.retainedComponent = retainedComponent;
                this.component = component;
                this.id = id;
            }

            @Override
            public Object get() {
                switch (id) {
                    case 0:
                        return new StickerViewModel(component.createStickerRepository());
                    default:
                        throw new AssertionError(id);
                }
            }
        }
    }

    /**
     * Fragment component. It adds no bindings of its own and delegates a() to the owning
     * activity's component.
     */
    public static final class FragmentComponentImpl extends FragmentComponent {

        public final AppComponent.AppComponentImpl appComponent;

        public final AppComponent.ActivityRetainedComponentImpl retainedComponent;

        public final AppComponent.ActivityComponentImpl activityComponent;

        public final FragmentComponentImpl component = this;

        public FragmentComponentImpl(AppComponent.AppComponentImpl appComponent, AppComponent.ActivityRetainedComponentImpl retainedComponent, AppComponent.ActivityComponentImpl activityComponent, Fragment fragmentParam) {
            this.appComponent = appComponent;
            this.retainedComponent = retainedComponent;
            this.activityComponent = activityComponent;
        }

        /**
         * Fragments get the same map and view-model builder setup as their activity.
         */
        @Override
        public cf.a_2.c_2 a() {
            return activityComponent.a();
        }

        @Override
        public void injectStickerProcessingDialog(StickerProcessingDialog dialog) {
        }
    }

    public static final class FragmentComponentBuilder implements bf.c_2 {

        public final AppComponent.AppComponentImpl appComponent;

        public final AppComponent.ActivityRetainedComponentImpl retainedComponent;

        public final AppComponent.ActivityComponentImpl activityComponent;

        public Fragment fragment;

        public FragmentComponentBuilder(AppComponent.AppComponentImpl appComponent, AppComponent.ActivityRetainedComponentImpl retainedComponent, AppComponent.ActivityComponentImpl activityComponent, SyntheticMarker marker) {
            this(appComponent, retainedComponent, activityComponent);
        }

        public FragmentComponentBuilder(AppComponent.AppComponentImpl appComponent, AppComponent.ActivityRetainedComponentImpl retainedComponent, AppComponent.ActivityComponentImpl activityComponent) {
            this.appComponent = appComponent;
            this.retainedComponent = retainedComponent;
            this.activityComponent = activityComponent;
        }

        @Override
        public FragmentComponentBuilder a(Fragment fragment) {
            this.fragment = (Fragment) gf.d.b(fragment);
            return this;
        }

        @Override
        public FragmentComponent build() {
            gf.d.a(fragment, Fragment.class);
            return new AppComponent.FragmentComponentImpl(appComponent, retainedComponent, activityComponent, fragment);
        }
    }

    /**
     * Activity component. Only VoipActivity receives injected values; the other activity injectors
     * set nothing.
     */
    public static final class ActivityComponentImpl extends ActivityComponent {

        public final AppComponent.AppComponentImpl appComponent;

        public final AppComponent.ActivityRetainedComponentImpl retainedComponent;

        public final AppComponent.ActivityComponentImpl component = this;

        public gf.e voipViewModelProvider;

        public ActivityComponentImpl(AppComponent.AppComponentImpl appComponent, AppComponent.ActivityRetainedComponentImpl retainedComponent, Activity activityParam) {
            this.appComponent = appComponent;
            this.retainedComponent = retainedComponent;

            initialize(activityParam);
        }

        /**
         * Built on every call, pairing b()'s map with a fresh ViewModelComponentBuilder tied to
         * this activity's retained component.
         */
        @Override
        public cf.a_2.c_2 a() {
            return cf.b_2.a(b(), new ViewModelComponentBuilder(appComponent, retainedComponent, null));
        }

        @Override
        public Map b() {
            // StickerFeatureSwitch.isEnabled() is read on every call, so a change to the switch
            // appears the next time the map is built.
            return gf.c_2.a(ImmutableMap.of(StickerViewModelClassNameConstants.viewModelClassName,
                    Boolean.valueOf(StickerFeatureSwitch.isEnabled())));
        }

        @Override
        public void injectMainActivity(MainActivity mainActivity) {
        }

        @Override
        public void injectVoipActivity(VoipActivity voipActivity) {
            injectVoipActivity2(voipActivity);
        }

        @Override
        public void injectActivity(FeedPostDetailActivity feedPostDetailActivity) {
        }

        @Override
        public bf.e f() {
            return new ViewModelComponentBuilder(appComponent, retainedComponent, null);
        }

        @Override
        public bf.c_2 g() {
            return new FragmentComponentBuilder(appComponent, retainedComponent, component, null);
        }

        /**
         * The getter names here do not match the types they return, so go by the type. Each getter
         * wraps its own getRtcController() call.
         */
        public ObserveChannelStateUseCase getVoipUseCase() {
            return new ObserveChannelStateUseCase(appComponent.getRtcController());
        }

        public GetConnectionUseCase getVoipCallUseCase() {
            return new GetConnectionUseCase(appComponent.getRtcController());
        }

        @Override
        public void injectChatActivity(ChatActivity chatActivity) {
        }

        public ObserveMessagesUseCase getVoipHangUpUseCase() {
            return new ObserveMessagesUseCase(appComponent.getRtcController());
        }

        public final void initialize(final Activity activityParam) {
            // Id 0 is the only id that ActivityComponentImpl.SwitchingProvider accepts.
            this.voipViewModelProvider = gf.f.a(new SwitchingProvider(appComponent, retainedComponent, component, 0));
        }

        /**
         * This cast must agree with what SwitchingProvider case 0 returns. Any other type fails
         * here with a ClassCastException.
         */
        public final VoipActivity injectVoipActivity2(VoipActivity instance) {
            VoipActivityBinding.setViewModelFactory(instance, (VoipViewModel.AssistedFactory) voipViewModelProvider.get());
            return instance;
        }

        public SetIntStateUseCase getVoipMuteUseCase() {
            return new SetIntStateUseCase(appComponent.getRtcController());
        }

        public SetModeUseCase getVoipSpeakerUseCase() {
            return new SetModeUseCase(appComponent.getRtcController());
        }

        /**
         * Same construction as VoipServiceComponentImpl.createRtcMediaService. Both draw the peer
         * controller from appComponent.peerProvider.
         */
        public RtcMediaService createRtcMediaService() {
            return new RtcMediaService(ef.b_2.a(AppComponentImpl.getAppModule(appComponent)), (PeerSessionController) appComponent.peerProvider.get());
        }

        public RtcService createRtcService() {
            return new RtcService((VoipSocket) appComponent.socketProvider.get(), (CallSignaler) appComponent.socketFactoryProvider.get(), (PeerSessionController) appComponent.peerProvider.get());
        }

        public SendSignalUseCase getVoipEndUseCase() {
            return new SendSignalUseCase(appComponent.getRtcController());
        }

        public static final class SwitchingProvider implements gf.e {

            public final AppComponent.AppComponentImpl appComponent;

            public final AppComponent.ActivityRetainedComponentImpl retainedComponent;

            public final AppComponent.ActivityComponentImpl component;

            public final int id;

            public SwitchingProvider(
                    AppComponent.AppComponentImpl appComponent,
                    AppComponent.ActivityRetainedComponentImpl retainedComponent,
                    AppComponent.ActivityComponentImpl component,
                    int id) {
                this.appComponent = appComponent;
                this.retainedComponent = retainedComponent;
                this.component = component;
                this.id = id;
            }

            public static AppComponent.ActivityComponentImpl getComponent(SwitchingProvider provider) {
                return provider.component;
            }

            @Override
            public Object get() {
                switch (id) {
                    case 0:
                        // The factory holds no state of its own, and every create() call builds
                        // all eight dependencies anew.
                        return new VoipViewModel.AssistedFactory() {
                            @Override
                            public VoipViewModel create(int conId) {
                                // The argument order must match the VoipViewModel constructor:
                                // connection id, ObserveChannelState, ObserveMessages,
                                // GetConnection, SendSignal, SetMode, SetIntState, then the media
                                // and RTC services.
                                return new VoipViewModel(
                                        conId,
                                        getComponent(SwitchingProvider.this).getVoipUseCase(),
                                        getComponent(SwitchingProvider.this).getVoipHangUpUseCase(),
                                        getComponent(SwitchingProvider.this).getVoipCallUseCase(),
                                        getComponent(SwitchingProvider.this).getVoipEndUseCase(),
                                        getComponent(SwitchingProvider.this).getVoipSpeakerUseCase(),
                                        getComponent(SwitchingProvider.this).getVoipMuteUseCase(),
                                        getComponent(SwitchingProvider.this).createRtcMediaService(),
                                        getComponent(SwitchingProvider.this).createRtcService()
                                );
                            }
                        };
                    default:
                        throw new AssertionError(id);
                }
            }
        }
    }

    /**
     * Retained component. Its view-model factory provider is created once per instance, in
     * initialize().
     */
    public static final class ActivityRetainedComponentImpl extends ActivityRetainedComponent {

        public final AppComponent.AppComponentImpl appComponent;

        public final AppComponent.ActivityRetainedComponentImpl component = this;

        public gf.e viewModelFactory;

        public ActivityRetainedComponentImpl(AppComponent.AppComponentImpl appComponent, df.g applicationContextModuleParam) {
            this.appComponent = appComponent;

            initialize(applicationContextModuleParam);
        }

        @Override
        public bf.a_2 a() {
            return new AppComponent.ActivityComponentBuilder(appComponent, component, null);
        }

        @Override
        public xe.a_2 b() {
            // This cast relies on df.c_2.a() returning an xe.a_2; any other type fails here.
            return (xe.a_2) viewModelFactory.get();
        }

        /**
         * The binding does not use applicationContextModuleParam.
         */
        public final void initialize(final df.g applicationContextModuleParam) {
            this.viewModelFactory = gf.b_2.b(new SwitchingProvider(appComponent, component, 0));
        }

        public static final class SwitchingProvider implements gf.e {

            public final AppComponent.AppComponentImpl appComponent;

            public final AppComponent.ActivityRetainedComponentImpl component;

            public final int id;

            public SwitchingProvider(AppComponent.AppComponentImpl appComponent,
                                     AppComponent.ActivityRetainedComponentImpl component, int id) {
                this.appComponent = appComponent;
                this.component = component;
                this.id = id;
            }

            @Override
            public Object get() {
                switch (id) {
                    case 0:
                        return df.c_2.a();
                    default:
                        throw new AssertionError(id);
                }
            }
        }
    }

    /**
     * a(Service) must be called before build(). The VoipServiceComponentImpl that build() returns
     * does not keep the service.
     */
    public static final class ServiceComponentBuilder implements bf.d {

        public Service service;

        public final AppComponent.AppComponentImpl appComponent;

        public ServiceComponentBuilder(AppComponent.AppComponentImpl appComponent, SyntheticMarker marker) {
            this(appComponent);
        }

        public ServiceComponentBuilder(AppComponent.AppComponentImpl appComponent) {
            this.appComponent = appComponent;
        }

        @Override
        public VoipServiceComponent build() {
            gf.d.a(service, Service.class);
            return new AppComponent.VoipServiceComponentImpl(appComponent, service);
        }

        @Override
        public ServiceComponentBuilder a(Service service) {
            this.service = (Service) gf.d.b(service);
            return this;
        }
    }

    public static final class ActivityRetainedComponentBuilder implements bf.b_2 {

        public df.g holder;

        public final AppComponent.AppComponentImpl appComponent;

        public ActivityRetainedComponentBuilder(AppComponent.AppComponentImpl appComponent, SyntheticMarker marker) {
            this(appComponent);
        }

        public ActivityRetainedComponentBuilder(AppComponent.AppComponentImpl appComponent) {
            this.appComponent = appComponent;
        }

        @Override
        public ActivityRetainedComponent build() {
            // holder must be set through a(...) first. It goes to the component constructor, whose
            // initialize() does not use it.
            gf.d.a(holder, df.g.class);
            return new AppComponent.ActivityRetainedComponentImpl(appComponent, holder);
        }

        @Override
        public ActivityRetainedComponentBuilder a(df.g holder) {
            this.holder = (df.g) gf.d.b(holder);
            return this;
        }
    }
}
