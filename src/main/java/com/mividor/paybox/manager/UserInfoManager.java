package com.mividor.paybox.manager; public class UserInfoManager {}
