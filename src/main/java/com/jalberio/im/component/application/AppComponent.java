/*
 * Wires the app's object graph by hand. AppComponentImpl holds app-wide cached providers for the
 * RTC stack, socket, peer session and HTTP client. Builders create per-retained-activity,
 * per-activity, per-fragment, per-view-model and per-service components, and each component keeps
 * references to its parents and reads their providers. Requests flow downward: AppComponentImpl
 * hands out service and retained builders, the retained component hands out activity builders, and
 * the activity component hands out fragment and view-model builders. Each SwitchingProvider maps
 * an int id to one construction case and resolves its dependencies lazily, at get() time, through
 * the component it holds.
 */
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
import com.jalberio.im.component.voip.rtc.RtcController;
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
import com.jalberio.im.component.voip.view.VoipActivity_MembersInjector;
import com.jalberio.im.component.voip.viewmodel.VoipViewModel;

import dagger.hilt.android.ActivityRetainedLifecycle;
import dagger.hilt.android.ViewModelLifecycle;
import dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories;
import dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories_InternalFactoryFactory_Factory;
import dagger.hilt.android.internal.managers.ActivityRetainedComponentManager_LifecycleModule_ProvideActivityRetainedLifecycleFactory;
import dagger.hilt.android.internal.managers.SavedStateHandleHolder;
import dagger.hilt.android.internal.modules.ApplicationContextModule;
import dagger.hilt.android.internal.modules.ApplicationContextModule_ProvideContextFactory;
import dagger.internal.DoubleCheck;
import dagger.internal.LazyClassKeyMap;
import dagger.internal.Preconditions;
import dagger.internal.Provider;
import dagger.internal.SingleCheck;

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
        // The null SyntheticMarker only selects the delegating constructor, and the new builder
        // starts with module unset.
        return new AppComponent.Builder(null);
    }

    /**
     * module(...) must be called before build(). build() hands the stored module to
     * Preconditions.checkBuilderRequirement and
     * then creates the application component from it.
     */
    public static final class Builder {
        /**
         * This field is public and mutable, so a direct assignment skips module()'s null check,
         * but build() still checks it.
         */
        public ApplicationContextModule module;

        public Builder() {}

        /**
         * marker is ignored, and every caller here passes null.
         */
        public Builder(SyntheticMarker marker) {
            this();
        }

        public Builder module(ApplicationContextModule module) {
            // checkNotNull throws on null, so a null module fails at this call rather than later
            // in build().
            this.module = (ApplicationContextModule) Preconditions.checkNotNull(module);
            return this;
        }

        /**
         * 构建 AppComponent 实例
         */
        public StickerViewModelComponent build() {
            Preconditions.checkBuilderRequirement(module, ApplicationContextModule.class);
            // The result is typed as StickerViewModelComponent, the abstract base of
            // AppComponentImpl. Each build() call makes a separate graph with its own cached
            // providers, so two builds never share an RtcClient or an OkHttpClient.
            return new AppComponent.AppComponentImpl(module);
        }
    }

    /**
     * Application-level component. initialize() fills each Provider field once with a
     * DoubleCheck-wrapped SwitchingProvider, so each binding is built on its first get() and the
     * same instance is returned for the life of this component.
     */
    public static final class AppComponentImpl extends StickerViewModelComponent {

        public final ApplicationContextModule appModule;

        /**
         * Alias for this, handed to SwitchingProviders and child builders so they read this
         * component's provider fields.
         */
        public final AppComponentImpl component = this;

        /**
         * Caches the RtcClient (SwitchingProvider id 0), which getRtcController wraps for every
         * VoIP use case.
         */
        public Provider rtcClientProvider;

        public AppComponentImpl(ApplicationContextModule appModuleParam) {
            this.appModule = appModuleParam;
            // initialize must run before any provider field is read, because every one of them is
            // null until then.
            initialize(appModuleParam);
        }

        /**
         * id 1 is one RtcSignal per component, built from the application context.
         */
        public Provider rtcSignalProvider;

        /**
         * id 2 holds the value of RtcEngineModule.provideRtcEngine, which id 0 reads as an
         * RtcController.
         */
        public Provider rtcMediaProvider;

        /**
         * id 3 is the single VoipSocket shared by ids 2, 4 and 5 and by the RtcService instances
         * that child components build.
         */
        public Provider socketProvider;

        /**
         * id 4 is the CallSignaler built over the shared VoipSocket.
         */
        public Provider socketFactoryProvider;

        /**
         * id 5 is the PeerSessionController built from the application context and the shared
         * VoipSocket.
         */
        public Provider peerProvider;

        /**
         * id 7 is the okhttp3 Cache built from the application context.
         */
        public Provider cacheProvider;

        /**
         * id 6 is the OkHttpClient built over the cached Cache, and every StickerRepository
         * receives this same client.
         */
        public Provider clientProvider;

        public static ApplicationContextModule getAppModule(AppComponentImpl component) {
            // Static accessor that SwitchingProviders and child components use to reach the
            // context module.
            return component.appModule;
        }

        /**
         * The order of assignment is free because each SwitchingProvider reads the other fields
         * only inside get(). For example, id 2 is assigned after 3, 4 and 5, yet id 0 is assigned
         * after 1 and 2. Every field only has to be set before the first get() anywhere.
         */
        public final void initialize(ApplicationContextModule appModuleParam) {
            this.rtcSignalProvider = DoubleCheck.provider(new SwitchingProvider(component, 1));
            this.socketProvider = DoubleCheck.provider(new SwitchingProvider(component, 3));
            this.socketFactoryProvider = DoubleCheck.provider(new SwitchingProvider(component, 4));
            this.peerProvider = DoubleCheck.provider(new SwitchingProvider(component, 5));
            this.rtcMediaProvider = DoubleCheck.provider(new SwitchingProvider(component, 2));
            this.rtcClientProvider = DoubleCheck.provider(new SwitchingProvider(component, 0));
            this.cacheProvider = DoubleCheck.provider(new SwitchingProvider(component, 7));
            this.clientProvider = DoubleCheck.provider(new SwitchingProvider(component, 6));
        }

        /**
         * Required by WmAppMembersInjector; it leaves the WmApp instance untouched.
         */
        @Override
        public void injectWmApp(WmApp wmApp) {
        }

        @Override
        public dagger.hilt.android.internal.builders.ServiceComponentBuilder serviceComponentBuilder() {
            // Returns a fresh builder on each call, and the null marker selects the delegating
            // constructor.
            return new AppComponent.ServiceComponentBuilder(component, null);
        }

        /**
         * Not cached: each call asks VoipBridgeModule for a bridge around the one cached
         * RtcClient, and ActivityComponentImpl's six use-case getters each make their own call.
         * The first call anywhere also builds the whole RTC chain. Id 0 pulls in ids 1 and 2, and
         * id 2 pulls in ids 3, 4 and 5.
         */
        public VoipBridge getRtcController() {
            return VoipBridgeModule.provideVoipBridge((RtcClient) rtcClientProvider.get());
        }

        @Override
        public dagger.hilt.android.internal.builders.ActivityRetainedComponentBuilder retainedComponentBuilder() {
            // Returns a fresh builder on each call, and each retained component it builds gets its
            // own cached ActivityRetainedLifecycle.
            return new AppComponent.ActivityRetainedComponentBuilder(component, null);
        }

        @Override
        public Set getDisableFragmentGetContextFix() {
            // Returns an empty immutable set, so no value is supplied for this flag.
            return ImmutableSet.of();
        }

        /**
         * Creates the binding selected by {@code id}.
         */
        public static final class SwitchingProvider implements Provider {

            public final AppComponentImpl component;

            /**
             * Selects the case in get(). Ids 0 to 7 are valid, and any other id throws an
             * AssertionError.
             */
            public final int id;

            public SwitchingProvider(AppComponentImpl component, int id) {
                this.component = component;
                this.id = id;
            }

            @Override
            public Object get() {
                // Each case builds a new object, because caching comes only from the DoubleCheck
                // wrappers set in initialize. Calling get() on a bare SwitchingProvider would
                // therefore build again. Dependencies go through the component's wrapped
                // providers, so ids 2, 4 and 5 all receive the one VoipSocket from id 3.
                switch (id) {
                    case 0:
                        // Reads ids 1 and 2 through their cached providers. The first call
                        // therefore builds RtcSignal and the whole engine chain before the client.
                        return new RtcClient((RtcSignal) component.rtcSignalProvider.get(), (RtcController) component.rtcMediaProvider.get());
                    case 1:
                        return new RtcSignal(ApplicationContextModule_ProvideContextFactory.provideContext(AppComponentImpl.getAppModule(component)));
                    case 2:
                        // The engine takes the socket (id 3), the signaler (id 4) and the peer
                        // controller (id 5). Ids 4 and 5 ask the socket provider again and receive
                        // the same cached socket.
                        return RtcEngineModule.provideRtcEngine((VoipSocket) component.socketProvider.get(), (CallSignaler) component.socketFactoryProvider.get(), (PeerSessionController) component.peerProvider.get());
                    case 3:
                        // A new DesoSocketService is created only here, and this case runs once
                        // per component because of its DoubleCheck wrapper.
                        return VoipSocketModule.provideVoipSocket(new DesoSocketService());
                    case 4:
                        return CallSignalerModule.provideCallSignaler((VoipSocket) component.socketProvider.get());
                    case 5:
                        return PeerSessionModule.providePeerSessionController(ApplicationContextModule_ProvideContextFactory.provideContext(AppComponentImpl.getAppModule(component)), (VoipSocket) component.socketProvider.get());
                    case 6:
                        // Reads the cache (id 7) first, so requesting the client also builds the
                        // Cache.
                        return HttpClientModule.provideHttpClient((Cache) component.cacheProvider.get());
                    case 7:
                        return CacheModule.provideCache(ApplicationContextModule_ProvideContextFactory.provideContext(AppComponentImpl.getAppModule(component)));
                    default:
                        // Reached only for an id outside 0 to 7, and initialize never passes one.
                        throw new AssertionError(id);
                }
            }
        }
    }

    /**
     * savedStateHandle(...) and viewModelLifecycle(...) must both be called before build(). build()
     * passes both values to Preconditions.checkBuilderRequirement
     * and then creates a StickerViewModelComponentImpl.
     */
    public static final class ViewModelComponentBuilder implements dagger.hilt.android.internal.builders.ViewModelComponentBuilder {

        /**
         * These parents are passed unchanged to each StickerViewModelComponentImpl the builder
         * creates.
         */
        public final AppComponent.AppComponentImpl appComponent;

        public final AppComponent.ActivityRetainedComponentImpl retainedComponent;

        /**
         * Null until savedStateHandle(...) is called.
         */
        public SavedStateHandle savedStateHandle;

        public ViewModelLifecycle viewModelContext;

        /**
         * marker is ignored, and callers pass null.
         */
        public ViewModelComponentBuilder(AppComponent.AppComponentImpl appComponent, AppComponent.ActivityRetainedComponentImpl retainedComponent, SyntheticMarker marker) {
            this(appComponent, retainedComponent);
        }

        public ViewModelComponentBuilder(AppComponent.AppComponentImpl appComponent, AppComponent.ActivityRetainedComponentImpl retainedComponent) {
            this.appComponent = appComponent;
            this.retainedComponent = retainedComponent;
        }

        @Override
        public ViewModelComponentBuilder savedStateHandle(SavedStateHandle savedStateHandle) {
            // Throws immediately on null, instead of waiting for build().
            this.savedStateHandle = (SavedStateHandle) Preconditions.checkNotNull(savedStateHandle);
            return this;
        }

        @Override
        public ViewModelComponentBuilder viewModelLifecycle(ViewModelLifecycle viewModelContext) {
            this.viewModelContext = (ViewModelLifecycle) Preconditions.checkNotNull(viewModelContext);
            return this;
        }

        @Override
        public ViewModelComponent build() {
            Preconditions.checkBuilderRequirement(savedStateHandle, SavedStateHandle.class);
            Preconditions.checkBuilderRequirement(viewModelContext, ViewModelLifecycle.class);
            // Each build() makes a new view-model component, which gets its own uncached sticker
            // view-model provider.
            return new AppComponent.StickerViewModelComponentImpl(appComponent, retainedComponent, savedStateHandle, viewModelContext);
        }
    }

    /**
     * Service-scoped component. It builds new RTC services for each injection, over the
     * application component's shared socket, signaler and peer controller.
     */
    public static final class VoipServiceComponentImpl extends VoipServiceComponent {

        public final AppComponent.AppComponentImpl appComponent;

        public final VoipServiceComponentImpl component = this;

        public VoipServiceComponentImpl(AppComponent.AppComponentImpl appComponent, Service serviceParam) {
            this.appComponent = appComponent;

        }

        /**
         * Required by BgStateListener; it leaves the given VoipBgStateService untouched.
         */
        @Override
        public void attachBgStateService(VoipBgStateService voipBgStateService) {
        }

        @Override
        public void bindVoipService(VoipService voipService) {
            // Delegates to injectVoipService, which sets both service fields and returns the
            // instance.
            injectVoipService(voipService);
        }

        public final VoipService injectVoipService(VoipService instance) {
            // Each call builds a new RtcMediaService and a new RtcService. Both share the
            // application-wide PeerSessionController, and the RtcService also shares the
            // VoipSocket and CallSignaler.
            VoipServiceBinding.setRtcMediaService(instance, createRtcMediaService());
            VoipServiceBinding.setRtcService(instance, createRtcService());
            return instance;
        }

        public RtcMediaService createRtcMediaService() {
            // The first use anywhere builds the peer controller (id 5) and, through it, the shared
            // VoipSocket (id 3).
            return new RtcMediaService(ApplicationContextModule_ProvideContextFactory.provideContext(AppComponentImpl.getAppModule(appComponent)), (PeerSessionController) appComponent.peerProvider.get());
        }

        public RtcService createRtcService() {
            // The three arguments come from cached app-level providers, so every RtcService built
            // here talks over one socket.
            return new RtcService((VoipSocket) appComponent.socketProvider.get(), (CallSignaler) appComponent.socketFactoryProvider.get(), (PeerSessionController) appComponent.peerProvider.get());
        }
    }

    /**
     * Builds an ActivityComponentImpl under a given application component and retained component;
     * activity(...) must be called before build().
     */
    public static final class ActivityComponentBuilder implements dagger.hilt.android.internal.builders.ActivityComponentBuilder {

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
        public ActivityComponentBuilder activity(Activity activity) {
            // Rejects null at once, while build() separately rejects a builder whose activity was
            // never set.
            this.activity = (Activity) Preconditions.checkNotNull(activity);
            return this;
        }

        @Override
        public ActivityComponent build() {
            Preconditions.checkBuilderRequirement(activity, Activity.class);
            // Each build() gives a new activity component that shares the retained component
            // passed in when this builder was created.
            return new AppComponent.ActivityComponentImpl(appComponent, retainedComponent, activity);
        }
    }

    /**
     * View-model component created by each ViewModelComponentBuilder.build(). It maps the sticker
     * view-model key to an uncached provider.
     */
    public static final class StickerViewModelComponentImpl extends ViewModelComponent {

        public final AppComponent.AppComponentImpl appComponent;

        public final AppComponent.ActivityRetainedComponentImpl retainedComponent;

        public final StickerViewModelComponentImpl component = this;

        /**
         * Holds a plain SwitchingProvider with id 0, so each get() builds a new StickerViewModel.
         */
        public Provider stickerViewModelProvider;

        public StickerViewModelComponentImpl(AppComponent.AppComponentImpl appComponent, AppComponent.ActivityRetainedComponentImpl retainedComponent, SavedStateHandle savedStateHandleParam, ViewModelLifecycle viewModelContextParam) {
            this.appComponent = appComponent;
            this.retainedComponent = retainedComponent;

            initialize(savedStateHandleParam, viewModelContextParam);
        }

        @Override
        public Map getHiltViewModelMap() {
            // Keyed by the class-name string in StickerViewModelClassNameHolder, with the uncached
            // provider itself as the value.
            return LazyClassKeyMap.of(ImmutableMap.of(StickerViewModelClassNameHolder.viewModelClassName, stickerViewModelProvider));
        }

        @Override
        public Map getHiltViewModelAssistedMap() {
            // This component maps no view models for assisted creation, so the map is empty.
            return ImmutableMap.of();
        }

        public final void initialize(final SavedStateHandle savedStateHandleParam,
                                     final ViewModelLifecycle viewModelContextParam) {
            // Unlike the app-level providers, this one is not wrapped in DoubleCheck or
            // SingleCheck.
            this.stickerViewModelProvider = new SwitchingProvider(appComponent, retainedComponent, component, 0);
        }

        public StickerRepository createStickerRepository() {
            // Builds a new repository per call over the app-wide OkHttpClient (id 6), whose first
            // use also builds the Cache (id 7).
            return new StickerRepository((OkHttpClient) appComponent.clientProvider.get());
        }

        public static final class SwitchingProvider implements Provider {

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
                        // For example, two get() calls give two StickerViewModels, each with its
                        // own StickerRepository but the same OkHttpClient.
                        return new StickerViewModel(component.createStickerRepository());
                    default:
                        throw new AssertionError(id);
                }
            }
        }
    }

    /**
     * Fragment-level component. It keeps its three parent components and takes its view-model
     * factory from the activity component.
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

        @Override
        public DefaultViewModelFactories.InternalFactoryFactory getHiltInternalFactoryFactory() {
            // Delegates to the activity component, so fragments see the same view-model keys as
            // their activity; each call yields a new factory object.
            return activityComponent.getHiltInternalFactoryFactory();
        }

        /**
         * Leaves the dialog untouched.
         */
        @Override
        public void injectStickerProcessingDialog(StickerProcessingDialog dialog) {
        }
    }

    /**
     * fragment(...) must be called before build(). The builder carries the activity component so
     * that the built fragment component can reach its parent's factories.
     */
    public static final class FragmentComponentBuilder implements dagger.hilt.android.internal.builders.FragmentComponentBuilder {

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
        public FragmentComponentBuilder fragment(Fragment fragment) {
            // Throws immediately on null.
            this.fragment = (Fragment) Preconditions.checkNotNull(fragment);
            return this;
        }

        @Override
        public FragmentComponent build() {
            Preconditions.checkBuilderRequirement(fragment, Fragment.class);
            // The built fragment component shares the activity component this builder was created
            // with.
            return new AppComponent.FragmentComponentImpl(appComponent, retainedComponent, activityComponent, fragment);
        }
    }

    /**
     * Activity-level component. It builds VoIP use cases and services on demand, caches one
     * VoipViewModel.AssistedFactory per instance, and hands out fresh view-model and fragment
     * builders.
     */
    public static final class ActivityComponentImpl extends ActivityComponent {

        public final AppComponent.AppComponentImpl appComponent;

        public final AppComponent.ActivityRetainedComponentImpl retainedComponent;

        public final AppComponent.ActivityComponentImpl component = this;

        /**
         * Wrapped in SingleCheck, so the first get() creates the factory and later calls return
         * that same factory.
         */
        public Provider voipViewModelProvider;

        public ActivityComponentImpl(AppComponent.AppComponentImpl appComponent, AppComponent.ActivityRetainedComponentImpl retainedComponent, Activity activityParam) {
            this.appComponent = appComponent;
            this.retainedComponent = retainedComponent;

            initialize(activityParam);
        }

        /**
         * Built on every call, pairing getViewModelKeys()'s map with a fresh ViewModelComponentBuilder tied to
         * this activity's retained component.
         */
        @Override
        public DefaultViewModelFactories.InternalFactoryFactory getHiltInternalFactoryFactory() {
            return DefaultViewModelFactories_InternalFactoryFactory_Factory.newInstance(getViewModelKeys(), new ViewModelComponentBuilder(appComponent, retainedComponent, null));
        }

        @Override
        public Map getViewModelKeys() {
            // The map is rebuilt on every call and reads StickerFeatureSwitch.isEnabled() at that
            // moment, so a change to the switch shows on the next call.
            return LazyClassKeyMap.of(ImmutableMap.of(StickerViewModelClassNameConstants.viewModelClassName,
                    Boolean.valueOf(StickerFeatureSwitch.isEnabled())));
        }

        @Override
        public void injectMainActivity(MainActivity mainActivity) {
        }

        @Override
        public void injectVoipActivity(VoipActivity voipActivity) {
            // Delegates to injectVoipActivity2, which sets the view-model factory field.
            injectVoipActivity2(voipActivity);
        }

        @Override
        public void injectActivity(FeedPostDetailActivity feedPostDetailActivity) {
        }

        @Override
        public dagger.hilt.android.internal.builders.ViewModelComponentBuilder getViewModelComponentBuilder() {
            // Returns a fresh builder on each call, parented to this activity's retained
            // component.
            return new ViewModelComponentBuilder(appComponent, retainedComponent, null);
        }

        @Override
        public dagger.hilt.android.internal.builders.FragmentComponentBuilder fragmentComponentBuilder() {
            // Passes this component as the fragment builder's parent, so the fragment delegates
            // its factories back here.
            return new FragmentComponentBuilder(appComponent, retainedComponent, component, null);
        }

        public ObserveChannelStateUseCase getVoipUseCase() {
            // Each use-case getter builds a new use case around a new getRtcController() result,
            // and none of them is cached.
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
            // Must run in the constructor because injectVoipActivity2 reads this field.
            this.voipViewModelProvider = SingleCheck.provider(new SwitchingProvider(appComponent, retainedComponent, component, 0));
        }

        public final VoipActivity injectVoipActivity2(VoipActivity instance) {
            // The cast matches SwitchingProvider case 0, the only id this provider is built with.
            VoipActivity_MembersInjector.injectDetailViewModelFactory(instance, (VoipViewModel.AssistedFactory) voipViewModelProvider.get());
            return instance;
        }

        public SetIntStateUseCase getVoipMuteUseCase() {
            return new SetIntStateUseCase(appComponent.getRtcController());
        }

        public SetModeUseCase getVoipSpeakerUseCase() {
            return new SetModeUseCase(appComponent.getRtcController());
        }

        public RtcMediaService createRtcMediaService() {
            // Builds the same way as VoipServiceComponentImpl.createRtcMediaService, anew on each
            // call.
            return new RtcMediaService(ApplicationContextModule_ProvideContextFactory.provideContext(AppComponentImpl.getAppModule(appComponent)), (PeerSessionController) appComponent.peerProvider.get());
        }

        public RtcService createRtcService() {
            return new RtcService((VoipSocket) appComponent.socketProvider.get(), (CallSignaler) appComponent.socketFactoryProvider.get(), (PeerSessionController) appComponent.peerProvider.get());
        }

        public SendSignalUseCase getVoipEndUseCase() {
            return new SendSignalUseCase(appComponent.getRtcController());
        }

        /**
         * Holds its activity component, so the factory it returns fetches use cases when create is
         * called, not when get() is.
         */
        public static final class SwitchingProvider implements Provider {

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

            /**
             * Static accessor that the anonymous factory uses to reach the outer provider's
             * component.
             */
            public static AppComponent.ActivityComponentImpl getComponent(SwitchingProvider provider) {
                return provider.component;
            }

            @Override
            public Object get() {
                switch (id) {
                    case 0:
                        // Each create(conId) builds a VoipViewModel with the given connection id
                        // and new use cases and services. For example, create(7) and create(9)
                        // give two view models with separate use cases, both over the same cached
                        // RtcClient, socket and peer controller.
                        return new VoipViewModel.AssistedFactory() {
                            @Override
                            public VoipViewModel create(int conId) {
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
                        // Only id 0 is ever used, by initialize.
                        throw new AssertionError(id);
                }
            }
        }
    }

    /**
     * Retained component created by each ActivityRetainedComponentBuilder.build(). It owns one
     * cached ActivityRetainedLifecycle and builds activity components that take it as their
     * parent.
     */
    public static final class ActivityRetainedComponentImpl extends ActivityRetainedComponent {

        public final AppComponent.AppComponentImpl appComponent;

        public final AppComponent.ActivityRetainedComponentImpl component = this;

        /**
         * DoubleCheck-wrapped provider of the ActivityRetainedLifecycle, so every
         * getActivityRetainedLifecycle() call on this component returns the same object.
         */
        public Provider viewModelFactory;

        public ActivityRetainedComponentImpl(AppComponent.AppComponentImpl appComponent, SavedStateHandleHolder applicationContextModuleParam) {
            this.appComponent = appComponent;

            initialize(applicationContextModuleParam);
        }

        @Override
        public dagger.hilt.android.internal.builders.ActivityComponentBuilder activityComponentBuilder() {
            // Each new activity builder gets this retained component, so its activity components
            // and their view-model builders share it.
            return new AppComponent.ActivityComponentBuilder(appComponent, component, null);
        }

        @Override
        public ActivityRetainedLifecycle getActivityRetainedLifecycle() {
            // This cast relies on provideActivityRetainedLifecycle() returning an ActivityRetainedLifecycle; any other type fails here.
            return (ActivityRetainedLifecycle) viewModelFactory.get();
        }

        public final void initialize(final SavedStateHandleHolder applicationContextModuleParam) {
            // This SwitchingProvider defines only id 0.
            this.viewModelFactory = DoubleCheck.provider(new SwitchingProvider(appComponent, component, 0));
        }

        public static final class SwitchingProvider implements Provider {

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
                        // Runs once per retained component because of the DoubleCheck wrapper.
                        return ActivityRetainedComponentManager_LifecycleModule_ProvideActivityRetainedLifecycleFactory.provideActivityRetainedLifecycle();
                    default:
                        throw new AssertionError(id);
                }
            }
        }
    }

    /**
     * service(Service) must be called before build(). The VoipServiceComponentImpl that build() returns
     * does not keep the service.
     */
    public static final class ServiceComponentBuilder implements dagger.hilt.android.internal.builders.ServiceComponentBuilder {

        /**
         * Set only through service(...), which rejects null.
         */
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
            Preconditions.checkBuilderRequirement(service, Service.class);
            // Each build() gives a new VoipServiceComponentImpl over the same application
            // component.
            return new AppComponent.VoipServiceComponentImpl(appComponent, service);
        }

        @Override
        public ServiceComponentBuilder service(Service service) {
            this.service = (Service) Preconditions.checkNotNull(service);
            return this;
        }
    }

    /**
     * Each build() gives an independent retained component with its own lifecycle object.
     */
    public static final class ActivityRetainedComponentBuilder implements dagger.hilt.android.internal.builders.ActivityRetainedComponentBuilder {

        public SavedStateHandleHolder holder;

        public final AppComponent.AppComponentImpl appComponent;

        public ActivityRetainedComponentBuilder(AppComponent.AppComponentImpl appComponent, SyntheticMarker marker) {
            this(appComponent);
        }

        public ActivityRetainedComponentBuilder(AppComponent.AppComponentImpl appComponent) {
            this.appComponent = appComponent;
        }

        @Override
        public ActivityRetainedComponent build() {
            // holder must be set through savedStateHandleHolder(...) first. It goes to the component constructor, whose
            // initialize() does not use it.
            Preconditions.checkBuilderRequirement(holder, SavedStateHandleHolder.class);
            return new AppComponent.ActivityRetainedComponentImpl(appComponent, holder);
        }

        @Override
        public ActivityRetainedComponentBuilder savedStateHandleHolder(SavedStateHandleHolder holder) {
            // Throws immediately on null.
            this.holder = (SavedStateHandleHolder) Preconditions.checkNotNull(holder);
            return this;
        }
    }
}
