# Run by android-resources.sh on the classes of an AAR that was built against the old Android
# support library: rewrites the android.support names in each class file's constant pool to the
# androidx classes that replaced them, as Google's Jetifier does.
import struct
import sys

MAP = [("android/support/annotation/", "androidx/annotation/"),
       ("android/support/design/widget/CoordinatorLayout", "androidx/coordinatorlayout/widget/CoordinatorLayout"),
       ("android/support/design/widget/AppBarLayout", "com/google/android/material/appbar/AppBarLayout"),
       ("android/support/v4/content/", "androidx/core/content/"),
       ("android/support/v4/view/ViewPager", "androidx/viewpager/widget/ViewPager"),
       ("android/support/v4/view/", "androidx/core/view/"),
       ("android/support/v4/widget/", "androidx/core/widget/"),
       ("android/support/v7/widget/RecyclerView", "androidx/recyclerview/widget/RecyclerView")]
# bytes that follow the tag of each constant pool entry other than Utf8 (tag 1)
SIZES = {3: 4, 4: 4, 5: 8, 6: 8, 7: 2, 8: 2, 9: 4, 10: 4, 11: 4, 12: 4, 15: 3, 16: 2, 17: 4, 18: 4, 19: 2, 20: 2}

for path in sys.argv[1:]:
    data = open(path, "rb").read()
    out = bytearray(data[:10])
    count = struct.unpack(">H", data[8:10])[0]
    i, n = 10, 1
    while n < count:
        tag = data[i]
        if tag == 1:
            length = struct.unpack(">H", data[i + 1:i + 3])[0]
            text = data[i + 3:i + 3 + length].decode("utf-8", "surrogatepass")
            for old, new in MAP:
                text = text.replace(old, new)
            raw = text.encode("utf-8", "surrogatepass")
            out += bytes([1]) + struct.pack(">H", len(raw)) + raw
            i += 3 + length
        else:
            out += data[i:i + 1 + SIZES[tag]]
            i += 1 + SIZES[tag]
            n += 1 if tag in (5, 6) else 0  # long and double take two slots
        n += 1
    out += data[i:]
    open(path, "wb").write(bytes(out))
