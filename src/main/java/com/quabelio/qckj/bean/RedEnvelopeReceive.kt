package com.quabelio.qckj.bean

/** EventBus event: a red envelope reward is being received (its ad is about to play). */
class RedEnvelopeReceive
