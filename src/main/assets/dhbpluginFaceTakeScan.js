/*
 * dhb/plugin/faceTakeScan: takeFacePhoto({maxLength, delayTime}, cb) opens the camera,
 * selectImage({maxLength}, cb) picks and crops an album image.
 * cb(status, base64): status 200 with the JPEG as base64, 400 when cancelled or failed.
 * The native side joins these lines without newlines: block comments only, every statement ends with ';'.
 */
dhb.define('dhb/plugin/faceTakeScan', function (exports) {
    var pending = null;

    function call(method, params, callback) {
        pending = callback || null;
        dhb.callPlugin('faceTakeScan', 'takeFace', { method: method, params: params || {} });
    }

    exports.takeFacePhoto = function (params, callback) {
        call('takeFacePhoto', params, callback);
    };

    exports.selectImage = function (params, callback) {
        call('selectImage', params, callback);
    };

    exports.notify = function (status, data) {
        var result = JSON.parse(decodeURIComponent(data));
        var callback = pending;
        pending = null;
        if (callback) {
            callback(Number(status), result.data);
        }
    };
});
