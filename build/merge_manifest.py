"""Merges the libraries' manifests into the app's: their permissions and <application> entries."""
import sys, xml.etree.ElementTree as ET

A = '{http://schemas.android.com/apk/res/android}'
ET.register_namespace('android', A[1:-1])
ET.register_namespace('tools', 'http://schemas.android.com/tools')
app_path, out_path, libs = sys.argv[1], sys.argv[2], sys.argv[3:]
root = ET.parse(app_path).getroot()
package = root.get('package')
application = root.find('application')
names = {(e.tag, e.get(A + 'name')): e for e in list(root) + list(application)}
for lib in libs:
    text = open(lib, encoding='utf-8').read().replace('${applicationId}', package)
    lib_root = ET.fromstring(text)
    entries = [e for e in lib_root if e.tag in ('uses-permission', 'permission')]
    if lib_root.find('application') is not None:
        entries += [(e, application) for e in lib_root.find('application')]
    for e in entries:
        e, parent = e if isinstance(e, tuple) else (e, root)
        key = (e.tag, e.get(A + 'name'))
        if key in names:  # one component declared by several libraries: join their meta-data
            have = {c.get(A + 'name') for c in names[key]}
            names[key].extend(c for c in e if c.get(A + 'name') not in have)
            continue
        names[key] = e
        parent.append(e)
ET.ElementTree(root).write(out_path, encoding='utf-8', xml_declaration=True)
