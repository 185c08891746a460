// IFWeb client-side script settings: jsmanager sets them for the instance this copy belongs to.
var connectToCC=0;
var instance="";
var extraData="";
var technology="";
var sClientDataExt="";
var conHost="";
var sPort="";
var sPortSSL="";
