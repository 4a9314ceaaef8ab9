package com.allebex.ulss.core

// 网络数据解密/加密密钥
internal val deKey: String = "DECRYPT_KEY_0000"
/**
 * Both keys are internal, visible only inside this module.
 */
internal val enKey: String = "ENCRYPT_KEY_0000"
